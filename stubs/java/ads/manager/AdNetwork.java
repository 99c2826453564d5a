// Stand-in for the ad-mediation library's ads.manager.AdNetwork.
package ads.manager;

/**
 * The ad networks the mediation can make active.
 */
public enum AdNetwork {
	APP_WIZ
}
