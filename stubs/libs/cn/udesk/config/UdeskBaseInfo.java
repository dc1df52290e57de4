// Stand-in for the Udesk customer-service SDK (cn.udesk, not on Maven Central): the goods shown
// in the chat; the app only clears it.
package cn.udesk.config;

public class UdeskBaseInfo {
    public static Object commodity;
}
