package example;

import com.dranevex.instrumentation.RuntimeIntelligence;

/**
 * An application's part on a plain JVM: reports one session with a feature, a system profile, a
 * performance probe and a caught exception to the collection server given as "host:port/path".
 */
public final class JavaExample {
    public static final String COMPANY_ID = "0f2a7c38-5d41-4e6b-9a10-3c7e8d2b4f61";
    public static final String APPLICATION_ID = "8b1d6e02-94c3-4a7f-b5e8-21d0c9f3a744";

    public static void main(String[] args) {
        RuntimeIntelligence.setCompanyId(COMPANY_ID);
        RuntimeIntelligence.setCompanyName("Example Company");
        RuntimeIntelligence.setApplicationId(APPLICATION_ID);
        RuntimeIntelligence.setApplicationName("Example");
        RuntimeIntelligence.setApplicationVersion("1.0");
        RuntimeIntelligence.setServiceEndpoint(args.length > 0 ? args[0] : "127.0.0.1:8080/collect");
        RuntimeIntelligence.setUseSsl(false);

        RuntimeIntelligence.startApplication();
        RuntimeIntelligence.featureTick("open");
        RuntimeIntelligence.featureStart("edit");
        RuntimeIntelligence.featureStop("edit");
        RuntimeIntelligence.systemProfile();
        RuntimeIntelligence.performanceProbe("after-edit");
        try {
            Integer.parseInt("not a number");
        } catch (NumberFormatException e) {
            RuntimeIntelligence.reportException(e, RuntimeIntelligence.EXCEPTION_CAUGHT);
        }
        RuntimeIntelligence.stopApplication();
    }
}
