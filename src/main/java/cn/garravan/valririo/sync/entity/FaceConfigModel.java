/*
 * Holds face-recognition settings read and written with Gson: on/off and encryption flags, a
 * registration mode, the kind of key used to match local records, the chosen platform, a default
 * threshold, and two nested credential blocks, one per cloud platform. The int constants name the
 * documented values of several int fields, but the setters accept any int and nothing here checks
 * them.
 */
package cn.garravan.valririo.sync.entity;

import com.google.gson.annotations.SerializedName;

public class FaceConfigModel extends Entity {

    /**
     * Marker value for isEncrypt, which is an int rather than a boolean, so an absent key leaves
     * 0, not this value.
     */
    public static final int IS_ENCRYPT = 1;

    // 注册方式, 0:微信, 1:客户端, 2:都有
    public static final int REGISTER_TYPE_WX = 0;
    public static final int REGISTER_TYPE_CLIENT = 1;
    public static final int REGISTER_TYPE_BOTH = 2;

    // 本地库匹配对象类型, 0:编号, 1:uid
    public static final int IDENTIFY_TYPE_NUM = 0;
    public static final int IDENTIFY_TYPE_UID = 1;

    // 人脸识别平台, 0:腾讯优图, 1:腾讯云, 2:Pospal平台
    public static final int FACE_PLATFORM_YOUTU = 0;
    public static final int FACE_PLATFORM_TECENT = 1;
    public static final int FACE_PLATFORM_VALRIRIO = 2;



    /**
     * Each SerializedName makes Gson read either the lower-camel key or its capitalized alternate
     * and write the lower-camel key, so payloads in either casing fill the same field.
     */
    @SerializedName(value = "isEncrypt", alternate = "IsEncrypt")
    private int isEncrypt;
    /**
     * Plain int flag; a missing key leaves 0.
     */
    @SerializedName(value = "isOpen", alternate = "IsOpen")
    private int isOpen;
    /**
     * Takes the REGISTER_TYPE_ values, for example 2 for REGISTER_TYPE_BOTH; stored as given.
     */
    @SerializedName(value = "registerType", alternate = "RegisterType")
    private int registerType;
    /**
     * Takes the IDENTIFY_TYPE_ values 0 or 1; an absent key also leaves 0, so a missing value
     * cannot be told apart from IDENTIFY_TYPE_NUM.
     */
    @SerializedName(value = "identifyType", alternate = "IdentifyType")
    private int identifyType;
    /**
     * An absent key leaves 0, the same as FACE_PLATFORM_YOUTU, so a payload without this key reads
     * as that platform.
     */
    @SerializedName(value = "facePlatform", alternate = "FacePlatform")
    private int facePlatform;
    /**
     * Both credential blocks can be present at once; either is null when its key is missing, so
     * check it before use.
     */
    @SerializedName(value = "youtuCloudConfig", alternate = "YoutuCloudConfig")
    private YoutuCloudConfig youtuCloudConfig;
    @SerializedName(value = "tecentCloudConfig", alternate = "TecentCloudConfig")
    private TecentCloudConfig tecentCloudConfig;
    /**
     * Int threshold, 0 when the key is missing.
     */
    @SerializedName(value = "defaultThreshold", alternate = "DefaultThreshold")
    private int defaultThreshold;


    public int getIsEncrypt() {
        return isEncrypt;
    }

    public void setIsEncrypt(int isEncrypt) {
        this.isEncrypt = isEncrypt;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }

    public int getRegisterType() {
        return registerType;
    }

    public void setRegisterType(int registerType) {
        this.registerType = registerType;
    }

    public int getIdentifyType() {
        return identifyType;
    }

    public void setIdentifyType(int identifyType) {
        this.identifyType = identifyType;
    }

    public int getFacePlatform() {
        return facePlatform;
    }

    public void setFacePlatform(int facePlatform) {
        this.facePlatform = facePlatform;
    }

    public YoutuCloudConfig getYoutuCloudConfig() {
        return youtuCloudConfig;
    }

    public void setYoutuCloudConfig(YoutuCloudConfig youtuCloudConfig) {
        this.youtuCloudConfig = youtuCloudConfig;
    }

    public TecentCloudConfig getTecentCloudConfig() {
        return tecentCloudConfig;
    }

    public void setTecentCloudConfig(TecentCloudConfig tecentCloudConfig) {
        this.tecentCloudConfig = tecentCloudConfig;
    }

    public int getDefaultThreshold() {
        return defaultThreshold;
    }

    public void setDefaultThreshold(int defaultThreshold) {
        this.defaultThreshold = defaultThreshold;
    }


    /**
     * Static nested, so Gson can build it without an outer instance; each of its four strings
     * stays null when its key is absent.
     */
    public static class YoutuCloudConfig extends Entity {

        @SerializedName(value = "appId", alternate = "AppId")
        private String appId;
        @SerializedName(value = "secretId", alternate = "SecretId")
        private String secretId;
        @SerializedName(value = "secretKey", alternate = "SecretKey")
        private String secretKey;
        @SerializedName(value = "userId", alternate = "UserId")
        private String userId;

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getSecretId() {
            return secretId;
        }

        public void setSecretId(String secretId) {
            this.secretId = secretId;
        }

        public String getSecretKey() {
            return secretKey;
        }

        public void setSecretKey(String secretKey) {
            this.secretKey = secretKey;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }

    /**
     * Same shape as YoutuCloudConfig, except bucket takes the place of userId.
     */
    public static class TecentCloudConfig extends Entity {

        @SerializedName(value = "appId", alternate = "AppId")
        private String appId;
        @SerializedName(value = "secretId", alternate = "SecretId")
        private String secretId;
        @SerializedName(value = "secretKey", alternate = "SecretKey")
        private String secretKey;
        @SerializedName(value = "bucket", alternate = "Bucket")
        private String bucket;

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getSecretId() {
            return secretId;
        }

        public void setSecretId(String secretId) {
            this.secretId = secretId;
        }

        public String getSecretKey() {
            return secretKey;
        }

        public void setSecretKey(String secretKey) {
            this.secretKey = secretKey;
        }

        public String getBucket() {
            return bucket;
        }

        public void setBucket(String bucket) {
            this.bucket = bucket;
        }
    }
}
