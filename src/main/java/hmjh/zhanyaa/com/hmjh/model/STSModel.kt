package hmjh.zhanyaa.com.hmjh.model

/**
 * Temporary OSS credentials (STS) and where the upload goes.
 */
class STSModel(
        var accessKeyId: String = "",
        var accessKeySecret: String = "",
        var securityToken: String = "",
        var expiration: String = "",
        var endpoint: String = "",
        var bucketName: String = "",
        var domain: String = "",
        var ossPath: String = ""
)
