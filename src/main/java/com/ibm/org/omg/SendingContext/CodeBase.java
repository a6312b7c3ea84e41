package com.ibm.org.omg.SendingContext;

import com.ibm.org.omg.CORBA.ValueDefPackage.FullValueDescription;

/**
 * The ORB's copy of SendingContext::CodeBase, as far as the ORB uses it.
 */
public interface CodeBase {

    /**
     * One description per repository id; _CodeBaseStub keeps the answers by that id.
     */
    FullValueDescription meta(String repositoryId);
}
