package com.ibm.rmi.corba;

/**
 * Marks an ORB as a maker of TypeCodes.
 */
public interface TypeCodeFactory {
}
