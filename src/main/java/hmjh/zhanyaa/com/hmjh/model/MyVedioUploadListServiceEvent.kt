/*
 * Wraps a single writable, nullable tag string and defines no methods.
 */
package hmjh.zhanyaa.com.hmjh.model

class MyVedioUploadListServiceEvent {
    var tag: String? = ""
}
