package com.dratetro.dms.broker_interface;

import com.dratetro.dms.broker.BrokerProxy;
import com.dratetro.dms.utils.ConnectionID;

import java.util.HashMap;
import java.util.Map;

/**
 * The services the broker knows, each a service name with the name a user sees, asked for once.
 * A name it doesn't know comes back as given.
 */
public class KnownServices
{
	// service name to the name a user sees
	protected HashMap<String,String> _services = new HashMap<String,String>();

	public KnownServices(BrokerProxy broker, ConnectionID cID){
		// The broker is asked only here. A service added later shows under its own name.
		broker.ListServices(cID, _services);
	}

	/**
	 * @param userName the name a user sees
	 * @return the service name
	 */
	public String getServiceName(String userName){
		// If two services share a user name, which one is returned depends on HashMap order.
		for (Map.Entry<String,String> e : _services.entrySet()){
			if (e.getValue().equals(userName))
				return e.getKey();
		}
		return userName;
	}

	/**
	 * @param serviceName the service name
	 * @return the name a user sees
	 */
	public String getUserName(String serviceName){
		String userName = _services.get(serviceName);
		if (userName == null)
			return serviceName;
		return userName;
	}
}
