/*
 * Holds the custom permission names declared under the app's package as string constants, so code
 * can refer to these permissions without retyping them.
 */
package hmjh.zhanyaa.com.hmjh;

public final class Manifest {
  public static final class permission {
    public static final String PROCESS_PUSH_MSG="hmjh.zhanyaa.com.hmjh.permission.PROCESS_PUSH_MSG";
    public static final String PUSH_PROVIDER="hmjh.zhanyaa.com.hmjh.permission.PUSH_PROVIDER";
    public static final String PUSH_WRITE_PROVIDER="hmjh.zhanyaa.com.hmjh.permission.PUSH_WRITE_PROVIDER";
    public static final String RECEIVE_MSG="hmjh.zhanyaa.com.hmjh.permission.RECEIVE_MSG";
  }
}
