// Stand-in for the Domob ad SDK: only the error type that its banner callback names.
package cn.domob.android.ads;

public class DomobAdManager {

	public enum ErrorCode {
	}
}
