/*
 * Carries a single IIOP profile of a reference being made, so the IOR interceptors that
 * InterceptorManager.establishComponents calls in turn add tagged components to it. Both add
 * operations put the component on that same profile.
 */
package com.ibm.rmi.pi;

import com.ibm.rmi.Profile;
import com.ibm.rmi.util.MinorCodes;

import org.omg.CORBA.CompletionStatus;
import org.omg.IOP.TaggedComponent;
import org.omg.PortableInterceptor.IORInfo;

/**
 * What IOR interceptors see of a reference being made: they add components to its IIOP profile.
 */
class IORInfoImpl extends org.omg.CORBA.LocalObject implements IORInfo {

    private final Profile profile;

    IORInfoImpl(Profile profile) {
        this.profile = profile;
    }

    public void add_ior_component(TaggedComponent c) {
        profile.addComponent(c);
    }

    /** The reference has only its IIOP profile (TAG_INTERNET_IOP). */
    public void add_ior_component_to_profile(TaggedComponent c, int id) {
        // Any other profile id raises BAD_PARAM before anything is added, so the profile is left
        // unchanged.
        if (id != org.omg.IOP.TAG_INTERNET_IOP.value)
            throw new org.omg.CORBA.BAD_PARAM("No profile " + id, MinorCodes.INVALID_IOR_PROFILE, CompletionStatus.COMPLETED_NO);
        profile.addComponent(c);
    }

    /**
     * This and the remaining IORInfo operations raise NO_IMPLEMENT through
     * RequestInfoImpl.notImplemented, so an IOR interceptor can only add components.
     */
    public org.omg.CORBA.Policy get_effective_policy(int type) {
        throw RequestInfoImpl.notImplemented("get_effective_policy");
    }

    public int manager_id() {
        throw RequestInfoImpl.notImplemented("manager_id");
    }

    public short state() {
        throw RequestInfoImpl.notImplemented("state");
    }

    public org.omg.PortableInterceptor.ObjectReferenceTemplate adapter_template() {
        throw RequestInfoImpl.notImplemented("adapter_template");
    }

    public org.omg.PortableInterceptor.ObjectReferenceFactory current_factory() {
        throw RequestInfoImpl.notImplemented("current_factory");
    }

    public void current_factory(org.omg.PortableInterceptor.ObjectReferenceFactory f) {
        throw RequestInfoImpl.notImplemented("current_factory");
    }
}
