/*
 * Two base URL constants, one for a test host and one official.
 */
package cn.mivaro.translator.http.configuration;

public class Host {
    //    test
    public final static String test = "http://test-api.example";

    //    official
    public final static String official = "http://api.example";
}
