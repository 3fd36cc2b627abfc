/*
 * Plain holder for one year's picker limits; every field defaults to zero.
 */
package hmjh.zhanyaa.com.hmjh.model

/**
 * One year row of the period picker: the latest quarter (1–4) and month (1–12) offered in that year.
 */
class SeasonModel {
    var year: Int = 0
    var season: Int = 0
    var month: Int = 0
}
