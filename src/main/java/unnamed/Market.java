/*
 * Markets the reward config can target; loadConfig maps the MARKET meta-data value to one of these
 * by exact constant name.
 */
package unnamed;

public enum Market {
   DOCOMO,
   SOFTBANK,
   AU,
   GOOGLE;
}
