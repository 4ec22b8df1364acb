/*
 * Holds an ad network's name and priority. isAllowed checks a name case-insensitively against a
 * fixed list, and AdManager uses it to decide which networks it keeps.
 */
package app.ads;

public class AdNetwork {
 	
	private String name = "na";
	private int priority = 1;
	public static String[] allowedNetworks = new String[] {"admob", "appodeal", "ralrodex"};
	public AdNetwork(String name, int priority) {
		super();
		this.name = name;
		this.priority = priority;
	}

	public String getName() {
		return name;
	}

	public static boolean isAllowed(String network) {
		
		for(int i=0;i<allowedNetworks.length; i++) {
			if(network.equalsIgnoreCase(allowedNetworks[i]))
				return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return "AdNetwork [name=" + name + ", priority=" + priority + "]";
	}
}
