package com.ibm.rmi.iiop;

/**
 * What CDR streams ask of the connection they travel on.
 */
public interface CDRConnection {

    int getCharCodeSet();

    int getWCharCodeSet();

    /**
     * The same pair CDRInputStream.setCodeSets takes, char code set first.
     */
    void setCodeSets(int charCodeSet, int wcharCodeSet);

    void setCodeBaseRef(com.ibm.rmi.IOR codeBase);
}
