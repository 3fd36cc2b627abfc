/*
 * Three notifications with no arguments: failure, success and progress.
 */
package hmjh.zhanyaa.com.hmjh.utils.aliyunupload;

public interface MySTScallback {
    void onFailure();
    void onSuccess();
    void onProcess();
}
