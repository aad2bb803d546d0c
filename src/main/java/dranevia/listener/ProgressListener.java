/*
 * Callback through which a conversion reports its progress as a double value.
 */
package dranevia.listener;

public interface ProgressListener {
	void onProgress(double progress);
}
