/*
 * Holds one mutable, nullable text tag and has no other state or behaviour.
 */
package hmjh.zhanyaa.com.hmjh.model

class MyVedioUploadListEvent {
    var tag: String? = ""
}
