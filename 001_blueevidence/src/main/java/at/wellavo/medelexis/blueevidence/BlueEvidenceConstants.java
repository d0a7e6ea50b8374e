/*
 * Holds the global-configuration keys, all under one shared prefix, for proxy, provider selection,
 * stickers, scheduled patient matching and server address, together with fallback values that
 * callers pass alongside some of these keys.
 */
package at.wellavo.medelexis.blueevidence;

public class BlueEvidenceConstants {

	/* blueevidence related configuration */
	public static final String CFG_BE_PROXY_HOST = "at.wellavo.medelexis.blueevidence/proxy.host";
	public static final String CFG_BE_PROXY_PORT = "at.wellavo.medelexis.blueevidence/proxy.port";
	/**
	 * OpenReferralHandler reads this key; when it is true, which is the default, a provider dialog
	 * is offered before the referral page opens.
	 */
	public static final String CFG_BE_PROVIDER_SELECTION = "at.wellavo.medelexis.blueevidence/provider.selection";
	
	public static final String CFG_BE_MANDANT_STICKER = "at.wellavo.medelexis.blueevidence/mandant.sticker";
	public static final String CFG_BE_MANDANT_STICKER_AUTO = "at.wellavo.medelexis.blueevidence/mandant.sticker.auto";
	
	public static final String CFG_BE_EXMC_STICKER = "at.wellavo.medelexis.blueevidence/exmc.sticker";
	public static final String CFG_BE_EXMC_STICKER_AUTO = "at.wellavo.medelexis.blueevidence/exmc.sticker.auto";
	
	public static final String CFG_BE_MATCH_PATIENTS_AUTO = "at.wellavo.medelexis.blueevidence/match.patients.auto";
	public static final String CFG_BE_MATCH_PATIENTS_DAYOFWEEK = "at.wellavo.medelexis.blueevidence/match.patients.dayofweek";
	public static final String CFG_BE_MATCH_PATIENTS_HOUR = "at.wellavo.medelexis.blueevidence/match.patients.hour";
	public static final String CFG_BE_MATCH_PATIENTS_NEXT_TIME = "at.wellavo.medelexis.blueevidence/match.patients.next.time";
	
	/**
	 * setServerConnection stores this address with a trailing slash so that resource names can be
	 * appended to it directly.
	 */
	public static final String CFG_BE_SERVER_ADDRESS = "at.wellavo.medelexis.blueevidence/server.address";
	/* end blueevidence related configuration */
	
	public static final String DEFAULT_BE_PROXY_HOST = "localhost";
	/**
	 * The port is kept as a String because it is written unparsed into a system property.
	 */
	public static final String DEFAULT_BE_PROXY_PORT = "5016";
	public static final Boolean DEFAULT_BE_PROVIDER_SELECTION = true;
	public static final String DEFAULT_BE_SERVER_ADDRESS = "http://blueevidence.hin.ch/services/MPSI/";
	
	public static final String CFG_RUN_LATEST_PATIENT_DATA = "at.wellavo.medelexis.blueevidence/run/patientdata";
}
