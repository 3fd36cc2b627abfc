/*
 * Pairs a file id with its nullable URL, empty by default.
 */
package hmjh.zhanyaa.com.hmjh.model

data class FileModel(
        var fileId: Int = 0,
        var url: String? = ""
) : BaseModel<List<FileModel>>() {
}
