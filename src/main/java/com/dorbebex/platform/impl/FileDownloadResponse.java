/*
 * Copies a response body to a file or stream while counting bytes, reporting progress and
 * completion through optional callbacks. parseBody takes the content length as the total and
 * zeroes the count; each writeFile overload then reads the inherited inputStream in 4096-byte
 * chunks, and each asyncWriteFile runs one on a new thread. With an Activity set, callbacks are
 * posted to its UI thread, otherwise they run on the copying thread.
 */
package com.dorbebex.platform.impl;

import android.app.Activity;

import com.dorbebex.common.callback.Callback;
import com.dorbebex.common.entity.Result;
import com.dorbebex.common.net.Body;
import com.dorbebex.common.net.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class FileDownloadResponse extends Response {

	private Callback<Process> processCallback;
	private Callback<Result> finishCallback;
	private Activity mActivity;
	/**
	 * Both counts are copied into each Process report; currentSize counts bytes since parseBody or
	 * the last setCurrentSize.
	 */
	private long totalSize;
	private long currentSize;

	@Override
	protected void parseBody(Body body) {
		super.parseBody(body);
		totalSize = getContentLength();
		currentSize = 0;
	}

	public boolean writeFile(String path) {
		return writeFile(new File(path));
	}

	public boolean writeFile(RandomAccessFile output) {

		// try-with-resources closes the passed file on success and on failure, so the caller
		// cannot reuse it afterward.
		try (output) {
			int size;
			byte[] buf = new byte[4096];
			while ((size = inputStream.read(buf)) != -1) {
				output.write(buf, 0, size);
				currentSize += size;
				if (processCallback == null) {
					continue;
				}
				// A new Process per chunk keeps the counts of that moment for a report posted
				// later; e.g. 10000 bytes read in full 4096-byte chunks report 4096, 8192, then
				// 10000.
				final Process process = new Process(totalSize, currentSize);
				if (mActivity == null) {
					processCallback.onFinish(process);
					continue;
				}
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						processCallback.onFinish(process);
					}
				});
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean writeFile(File file) {
		// Deleting any old file and creating missing parents means the copy starts from an empty
		// file; a setup failure removes the file.
		if (file.exists()) {
			file.delete();
		}
		try {
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			file.createNewFile();
			FileOutputStream output = new FileOutputStream(file);
			// The OutputStream overload closes this stream and catches its own read and write
			// errors, returning false instead of throwing.
			return writeFile(output);
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			return false;
		}
	}

	public boolean writeFile(OutputStream output) {

		try (output) {
			int size;
			byte[] buf = new byte[4096];
			while ((size = inputStream.read(buf)) != -1) {
				output.write(buf, 0, size);
				currentSize += size;
				if (processCallback == null) {
					continue;
				}
				final Process process = new Process(totalSize, currentSize);
				if (mActivity == null) {
					processCallback.onFinish(process);
					continue;
				}
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						processCallback.onFinish(process);
					}
				});
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public void asyncWriteFile(final OutputStream output) {
		new Thread() {
			public void run() {
				// The Result carries only the success flag; with no finish callback the outcome is
				// dropped.
				boolean success = writeFile(output);
				final Result result = new Result();
				result.success(success);
				if (finishCallback == null) {
					return;
				}
				if (mActivity == null) {
					finishCallback.onFinish(result);
					return;
				}
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						finishCallback.onFinish(result);
					}
				});
			}
		}.start();
	}

	public void asyncWriteFile(final String path) {
		new Thread() {
			public void run() {
				boolean success = writeFile(path);
				final Result result = new Result();
				result.success(success);
				if (finishCallback == null) {
					return;
				}
				if (mActivity == null) {
					finishCallback.onFinish(result);
					return;
				}
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						finishCallback.onFinish(result);
					}
				});
			}
		}.start();
	}

	public void asyncWriteFile(final File file) {
		new Thread() {
			public void run() {
				boolean success = writeFile(file);
				final Result result = new Result();
				result.success(success);
				if (finishCallback == null) {
					return;
				}
				if (mActivity == null) {
					finishCallback.onFinish(result);
					return;
				}
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						finishCallback.onFinish(result);
					}
				});
			}
		}.start();
	}

	public void asyncWriteFile(final RandomAccessFile output) {
		new Thread() {
			public void run() {
				boolean success = writeFile(output);
				final Result result = new Result();
				result.success(success);
				if (finishCallback == null) {
					return;
				}
				if (mActivity == null) {
					finishCallback.onFinish(result);
					return;
				}
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						finishCallback.onFinish(result);
					}
				});
			}
		}.start();
	}

	public void registerProcessCallback(Callback<Process> callback) {
		processCallback = callback;
	}

	public void registerFinishCallback(Callback<Result> callback) {
		finishCallback = callback;
	}

	public void setContext(Activity mActivity) {
		this.mActivity = mActivity;
	}

	/**
	 * Later reports show this value plus the bytes read after it; parseBody resets it to zero, so
	 * this must come after parseBody.
	 */
	public void setCurrentSize(long currentSize) {
		this.currentSize = currentSize;
	}

	public static class Process {

		public long totalSize;
		public long currentSize;

		public Process(long totalSize, long currentSize) {
			this.totalSize = totalSize;
			this.currentSize = currentSize;
		}
	}
}
