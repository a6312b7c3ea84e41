/*
 * Implements the delegate a Servant uses to find its ORB, its object adapter, its object reference
 * and its id. Each method prefers the POA given to the constructor. Without one, it falls back
 * either to the servant's own default POA or to the POA of the request being dispatched, which it
 * finds through the ORB's "POACurrent" initial reference. Checked POA exceptions are traced and
 * rethrown as OBJ_ADAPTER, except in object_id and non_existent, where they lead to a fallback
 * lookup. Every lookup goes through the ORB field, so it must be set before any method other than
 * the orb setter is used.
 */
package com.ibm.rmi.poa;

import com.ibm.CORBA.ras.ORBRas;

import org.omg.CORBA.InterfaceDef;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.OBJ_ADAPTER;
import org.omg.CORBA.ORB;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.PortableServer.Current;
import org.omg.PortableServer.CurrentPackage.NoContext;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAOperations;
import org.omg.PortableServer.POAPackage.NoServant;
import org.omg.PortableServer.POAPackage.ServantNotActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.portable.Delegate;

public class DelegateImpl
	implements org.omg.PortableServer.portable.Delegate
{
	/**
	 * Optional fixed adapter. It is null after the one-argument constructor, which makes poa,
	 * this_object and non_existent look elsewhere.
	 */
	private POA _poa;
	private ORB _orb;
	
	public DelegateImpl(ORB orb)
	{
		_orb = orb;
	}
	
	public DelegateImpl(ORB orb, POA poa)
	{
		_orb = orb;
		_poa = poa;
	}
	
	public ORB orb(final Servant self)
	{
	    return _orb;
	}
	
	/**
	 * Replaces the ORB used for all later initial-reference lookups and leaves the POA field as it
	 * is.
	 */
	public void orb(org.omg.CORBA.ORB orb)
	{
		_orb = orb;
	}
	
	public org.omg.CORBA.Object this_object(Servant self)
	{
		// Uses the servant's own _default_POA rather than POACurrent, so the result does not
		// depend on a request being in progress.
		POAOperations poa = _poa != null ? _poa : self._default_POA();
		try
		{
			return poa.servant_to_reference(self);
		}
		catch (ServantNotActive snae)
		{
			ORBRas.orbTrcLogger.trace(4104L, this,
									  "this_object:97",
									  "servant_to_reference threw " +
									  "ServantNotActive", snae);

			// Converted to an unchecked CORBA system exception because the Delegate signature
			// declares no checked exceptions.
			throw new OBJ_ADAPTER(snae.toString());
		}
		catch (WrongPolicy wp)
		{			
			ORBRas.orbTrcLogger.trace(4104L, this,
									  "this_object:106",
									  "servant_to_reference threw " +
									  "WrongPolicy", wp);

			throw new OBJ_ADAPTER(wp.toString());
		}
	}
	
	public POA poa(Servant self)
	{
		if (_poa != null)
			return _poa;
		
		try
		{
			// This works only while a request is being dispatched on this thread; outside one,
			// get_POA throws NoContext, which is reported as OBJ_ADAPTER.
			return ((Current)_orb.resolve_initial_references("POACurrent")).get_POA();
		}
		catch (NoContext nc)
		{			
			ORBRas.orbTrcLogger.trace(4104L, this,
									  "poa:128",
									  "POACurrent threw NoContext", nc);
			throw new OBJ_ADAPTER(nc.toString());
		}
		catch (InvalidName in)
		{			
			ORBRas.orbTrcLogger.trace(4104L, this,
									  "poa:137",
									  "resolve_initial_references" +
									  "(\"POACurrent\") threw " +
									  "InvalidName", in);
			throw new OBJ_ADAPTER(in.toString());
		}
	}
	
	public byte[] object_id(Servant self)
	{
		try
		{
			// poa(self) can itself throw OBJ_ADAPTER before servant_to_id runs. Only the two
			// checked POA exceptions fall through to the request-based lookup below.
			return poa(self).servant_to_id(self);
		}
		catch (ServantNotActive snae)
		{
			ORBRas.orbTrcLogger.trace(4104L, this,
									  "object_id:157",
									  "servant_to_id threw " +
									  "ServantNotActive", snae);
		}
		catch (WrongPolicy wp)
		{
			ORBRas.orbTrcLogger.trace(4104L, this,
									  "object_id:165",
									  "servant_to_id threw WrongPolicy",
									  wp);
		}

		// Fall back to the object id of the current request
		try
		{
			// Unlike the catches above, a failure here ends the call with OBJ_ADAPTER, so an
			// inactive servant outside a request gets no id.
			return ((POACurrent)_orb.resolve_initial_references("POACurrent")).get_object_id();
		}
		catch (NoContext nc)
		{			
			ORBRas.orbTrcLogger.trace(4104L, this,
									  "object_id:176",
									  "POACurrent threw NoContext", nc);
			throw new OBJ_ADAPTER(nc.toString());
		}
		catch (InvalidName in)
		{			
			ORBRas.orbTrcLogger.trace(4104L, this,
									  "object_id:185",
									  "resolve_initial_references" +
									  "(\"POACurrent\") threw " +
									  "InvalidName", in);
			throw new OBJ_ADAPTER(in.toString());
		}
	}
	
	public POA default_POA(Servant self)
	{
		try
		{
			// Ignores both the fixed POA and the servant, so every servant of this delegate
			// defaults to the root POA.
			return (POA)_orb.resolve_initial_references("RootPOA");
		}
		catch (InvalidName in)
		{			
			ORBRas.orbTrcLogger.trace(4104L, this,
									  "default_POA:201",
									  "resolve_initial_references(" +
									  "\"RootPOA\") threw InvalidName",
									  in);
			throw new OBJ_ADAPTER(in.toString());
		}
	}
	
	public boolean is_a(Servant self, String id)
	{
		// OBJ_ADAPTER from poa or object_id propagates. An empty array gives false, and a null id
		// throws NullPointerException once the array has an entry. The comparison is exact and
		// case-sensitive, so "IDL:X:1.0" does not match "IDL:x:1.0".
		String[] ids = self._all_interfaces(poa(self), object_id(self));
		for (int i = 0; i < ids.length; i++)
		{
			if (id.equals(ids[i]))
				return true;
		}
		return false;
	}
	
	public boolean non_existent(Servant self)
	{
		POAOperations poa = _poa != null ? _poa : self._default_POA();
		try
		{
			poa.servant_to_id(self);
			return false; // exists
		}
		catch (ServantNotActive snae)
		{			
			ORBRas.orbTrcLogger.trace(4104L, this,
									  "non_existent:227",
									  "servant_to_id threw " +
									  "ServantNotActive", snae);
				
		}
		catch (WrongPolicy wp)
		{			
			ORBRas.orbTrcLogger.trace(4104L, this,
									  "non_existent:235",
									  "servant_to_id threw WrongPolicy",
									  wp);
		}
		try
		{
			// A servant that is not active still counts as existing if it is the adapter's default
			// servant; any other servant gives true.
			return self != poa.get_servant();
		}
		catch (NoServant ns)
		{			
			ORBRas.orbTrcLogger.trace(4104L, this,
									  "non_existent:246",
									  "get_servant threw NoServant", ns);
		}
		catch (WrongPolicy wp)
		{			
			ORBRas.orbTrcLogger.trace(4104L, this,
									  "non_existent:254",
									  "get_servant threw WrongPolicy",
									  wp);
		}
		// Reached when there is no default servant or the policy forbids one, so an inactive
		// servant is reported as non-existent.
		return true;
	}
	
	public org.omg.CORBA.Object get_interface_def(Servant self)
	{
		// Interface repository lookups are not supported here or in get_interface; callers always
		// get NO_IMPLEMENT.
		throw new NO_IMPLEMENT();
	}
	
	public org.omg.CORBA.InterfaceDef get_interface(Servant self)
	{
		throw new NO_IMPLEMENT();
	}
}
