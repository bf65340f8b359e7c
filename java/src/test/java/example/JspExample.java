package example;

import com.dranevex.instrumentation.RuntimeIntelligence;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;

/**
 * Serves the example web application (java/src/test/webapp), whose page reports through the JSP
 * tags, in an embedded Tomcat on 127.0.0.1.
 * Arguments: port (0 for a free one) and the collection server as "host:port/path".
 */
public final class JspExample {

    public static Tomcat start(int port, String server, File webapp, File baseDir) throws LifecycleException {
        // On a plain JVM both the POST and the offline store stop at hidden strings (README):
        // the sessions run with sending disabled and no offline store.
        RuntimeIntelligence.setSendDisabled(true);
        RuntimeIntelligence.setSupportOfflineMode(false);
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(baseDir.getAbsolutePath());
        Connector connector = tomcat.getConnector();
        connector.setPort(port);
        connector.setProperty("address", "127.0.0.1");
        Context context = tomcat.addWebapp("", webapp.getAbsolutePath());
        context.addParameter("endpoint", server);
        // The tag library's descriptor is found in the SDK's jar, or in its classes folder.
        ((StandardJarScanner) context.getJarScanner()).setScanAllDirectories(true);
        tomcat.start();
        return tomcat;
    }

    public static void main(String[] args) throws LifecycleException {
        Tomcat tomcat = start(Integer.parseInt(args[0]), args[1], new File("java/src/test/webapp"), new File("java/target/tomcat"));
        System.out.println("serving http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/");
        tomcat.getServer().await();
    }
}
