/*
 * Serves the SendingContext CodeBase on the server side. _invoke accepts only the "meta"
 * operation: it reads a repository id, asks the wrapped FVDCodeBaseImpl for its description, and
 * writes that back as the standard IDL FullValueDescription.
 */
package com.ibm.org.omg.SendingContext;

import com.ibm.org.omg.CORBA.ValueDefPackage.FullValueDescription;

import org.omg.CORBA.AttributeDescription;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.Initializer;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.OperationDescription;
import org.omg.CORBA.ValueDefPackage.FullValueDescriptionHelper;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;

/**
 * Server tie for a CodeBase implementation: answers "meta" with the IDL FullValueDescription.
 */
public class CodeBase_Tie extends org.omg.CORBA.portable.ObjectImpl
        implements org.omg.CORBA.portable.InvokeHandler, org.omg.SendingContext.RunTime {

    private static final String[] ids = { "IDL:omg.org/SendingContext/CodeBase:1.0",
            "IDL:omg.org/SendingContext/RunTime:1.0" };

    private final CodeBase target;

    public CodeBase_Tie(com.ibm.rmi.io.FVDCodeBaseImpl impl) {
        target = impl;
    }

    public String[] _ids() {
        // Returns a copy, so callers cannot change the shared ids array.
        return ids.clone();
    }

    public OutputStream _invoke(String method, InputStream in, ResponseHandler handler) {
        // Any other operation, the RunTime ones included, is refused before the request body is
        // read.
        if (!method.equals("meta"))
            throw new NO_IMPLEMENT(method + "() not implemented", 1229125892, CompletionStatus.COMPLETED_NO);

        FullValueDescription fvd = target.meta(in.read_string());
        OutputStream out = handler.createReply();
        // The six members the ORB keeps are copied. is_abstract and is_truncatable are false,
        // defined_in is empty and version is "1.0". The operation, attribute, initializer,
        // interface and abstract-base lists are empty arrays.
        FullValueDescriptionHelper.write(out, new org.omg.CORBA.ValueDefPackage.FullValueDescription(fvd.name,
                fvd.id, false, fvd.is_custom, "", "1.0", new OperationDescription[0], new AttributeDescription[0],
                fvd.members, new Initializer[0], new String[0], new String[0], false, fvd.base_value, fvd.type));
        return out;
    }
}
