/*
 * Holds the current environment name, which defaults to development. It also holds per-environment
 * API and upload host URLs in two enums, and the API and upload hosts in use as mutable statics.
 * The in-use hosts start as null and change only through their setters, so callers must set them
 * before reading them or building the upload URL.
 */
package com.belvora.chemoo.util.http;

public class HostManager {

    public static final String ENVIRONMENT_VARIABLE = "Environment";
    public static final String ENVI_DEVELOPMENT = "development";
    public static final String ENVI_TEST = "test";
    public static final String ENVI_VERIFY = "verify";
    public static final String ENVI_ONLINE = "online";

    public static final String IMAGE_HOST = "http://dev-proj.oss-cn-qingdao.aliyuncs.com/";

    private static String mEnvironment = ENVI_DEVELOPMENT;

    public static String getEnvironment() {
        return mEnvironment;
    }

    public static void setEnvironment(String environment) {
        mEnvironment = environment;
    }
	
	/**
	 * API host
	 */
	public enum APIHost {
        DEVELOPMENT("http://api-dev.example"),
        TEST("http://api-test.example"),   // test
        /**
         * VERIFY reuses the same API host as DEVELOPMENT.
         */
        VERIFY("http://api-dev.example"),   // verify
		ONLINE("http://api.example");

		private String host;

		private APIHost(String host) {
			this.host = host;
		}

		public String getAPIHost() {
			return host;
		}
	}

	/**
	 * 上传文件Host
	 */
    public enum UploadHost {
	    DEVELOPMENT("http://upload-dev.example"),
	    /**
	     * TEST, VERIFY and ONLINE share one upload host; only DEVELOPMENT differs.
	     */
	    TEST("http://upload.example"),   // test
	    VERIFY("http://upload.example"),   // verify
        ONLINE("http://upload.example");

	    private String uploadHost;

	    private UploadHost(String uploadHost) {
	        this.uploadHost = uploadHost;
	    }

	    public String getUploadHost() {
	        return uploadHost;
	    }
	}

    private static String apiHost = null;
    private static String uploadHost = null;

	public static String getApiHost() {
        return apiHost;
    }

	public static void setApiHost(String host) {
        apiHost = host;
    }

    public static String getUploadHost() {
        return uploadHost;
    }

    public static void setUploadHost(String uploadHost) {
        HostManager.uploadHost = uploadHost;
    }

    public static String getUploadUrl() {
        return uploadHost + "/upload";
    }
}
