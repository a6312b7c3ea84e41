package com.ibm.rmi.io;

import com.ibm.org.omg.CORBA.ValueDefPackage.FullValueDescription;
import com.ibm.rmi.util.MinorCodes;
import com.ibm.rmi.util.PartnerVersion;
import com.ibm.rmi.util.PartnerVersionUtil;
import com.ibm.rmi.util.RepositoryId;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.rmi.CORBA.Util;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;

/**
 * The SendingContext CodeBase a server offers its partners: full value descriptions of the
 * classes this JVM sends, with repository ids in the form the partner's version takes.
 */
public class FVDCodeBaseImpl implements com.ibm.org.omg.SendingContext.CodeBase, PartnerVersion {

    private short partnerMajor, partnerMinor, partnerExtended;

    public FVDCodeBaseImpl() {
    }

    /**
     * Leaves the extended version as it was.
     */
    public void setPartnerVersion(short major, short minor) {
        partnerMajor = major;
        partnerMinor = minor;
    }

    public void setPartnerExtended(short extended) {
        partnerExtended = extended;
    }

    public short getPartnerMajor() {
        return partnerMajor;
    }

    public short getPartnerMinor() {
        return partnerMinor;
    }

    public short getPartnerExtended() {
        return partnerExtended;
    }

    /**
     * The description of the class a repository id names: a class this JVM has described (and
     * so sent) with that id, else the class of that name loaded here. An id of no class known
     * here raises BAD_PARAM.
     */
    public FullValueDescription meta(String repositoryId) {
        // The partner's version decides the serial-version form in every id of the description.
        boolean oldSUID = PartnerVersionUtil.useOldSUID(partnerMajor, partnerMinor);
        Class cl = null;
        // Searches the classes already described first, so the id matches the form that was sent.
        // The search stops at the first match.
        for (Enumeration e = ObjectStreamClass.descriptors.keys(); cl == null && e.hasMoreElements();) {
            Class c = (Class) e.nextElement();
            if (repositoryId.equals(RepositoryId.createForJavaType(c, oldSUID)))
                cl = c;
        }
        try {
            if (cl == null)
                cl = Util.loadClass(RepositoryId.cache.getId(repositoryId).getClassName(), null, null);
        } catch (ClassNotFoundException e) {
            throw new BAD_PARAM("No class for " + repositoryId, MinorCodes.BAD_REPOSITORY_ID, CompletionStatus.COMPLETED_NO);
        }

        ObjectStreamClass osc = ObjectStreamClass.lookup(cl);
        ObjectStreamClass sup = osc.getSuperclass();
        FullValueDescription fvd = new FullValueDescription();
        fvd.id = RepositoryId.createForJavaType(cl, oldSUID);
        // The simple name: "java.util.Date" gives "Date". A name with no package is kept whole, as
        // lastIndexOf returns -1.
        fvd.name = cl.getName().substring(cl.getName().lastIndexOf('.') + 1);
        fvd.is_custom = osc.hasWriteObject() || osc.isExternalizable();
        // An empty base when the superclass is missing or not serializable.
        fvd.base_value = sup != null && sup.isSerializable()
                ? RepositoryId.createForJavaType(sup.forClass(), oldSUID) : "";
        // A fresh table for each call.
        fvd.members = ValueUtility.getMembers(null, osc, fvd.id, this, new Hashtable());
        fvd.type = ValueUtility.createTypeCode(null, cl, this, new Hashtable());
        return fvd;
    }
}
