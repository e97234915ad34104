/*
 * Holds one process-wide UserAuthStrategy in a static field; getUserAuthStrategy returns null
 * until setUserAuthStrategy has been called.
 */
package be.jaltetec.collecto.auth;

public class UserAuthStrategyLocator {
	
	private static UserAuthStrategy sUserAuthStrategy;
	
	public static void setUserAuthStrategy(UserAuthStrategy userAuthStrategy) {
		sUserAuthStrategy = userAuthStrategy;
	}
	
	public static UserAuthStrategy getUserAuthStrategy() {
		return sUserAuthStrategy;
	}
}
