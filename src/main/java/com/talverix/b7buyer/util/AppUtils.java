/*
 * Static helpers for the buyer app, built on StringUtils: a registry of open BaseActivity
 * instances that can be finished together, one reused Toast whose hiding is scheduled on a shared
 * Handler, liveness and foreground checks, and small converters for URLs, query strings, prices,
 * bitmaps and files. The activity list, the toast and the handler are static, so every caller
 * shares them. addActivity and removeActivity are expected to bracket each activity's life so that
 * finishAllActivities sees only open screens. Most helpers catch their own exceptions, print the
 * stack trace and fall back to null, false, -1 or the unchanged input.
 */
package com.talverix.b7buyer.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talverix.b7buyer.view.BaseActivity;
import com.talverix.b7buyer.view.BuyerApplication;
import com.talverix.b7buyer.view.MainActivity;
import com.talverix.b7core.AppConfig;
import com.talverix.b7core.Money;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 自定义工具类，扩展了StringUtils的方法
 * 
 */
public class AppUtils extends StringUtils {
	
	/**
	 * 保存一个 Activity 的引用
	 */
	private static List<BaseActivity> activities = new ArrayList<BaseActivity>();
	/**
	 * toast提示框
	 */
	private static Toast toast;	
	private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
	private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
	/**
	 * 取代 Timer
	 */
	private static Handler handler = new Handler();	
	/**
	 * 隐藏toast
	 */
	private static Runnable hideToastRunnable = new Runnable() {
		@Override
		public void run() {
			// Only showToast posts this runnable, and it does so after assigning the toast field,
			// so toast is not null when this runs.
			toast.cancel();
		}
	};
	
	/**
	 * 添加一个到List中
	 */	
	public static void addActivity(BaseActivity activity) {
		// There is no duplicate check, so an activity added twice is listed twice.
		activities.add(activity);
    }	
	
	/**
	 * 从List中移除
	 */
	public static void removeActivity(BaseActivity activity) {
        if (activities.contains(activity)) {
        	// List.remove drops only the first matching entry.
        	activities.remove(activity);
        }
    }

	/**
	 * 结束所有的 Activity （除主界面）
	 */
	public static void finishAllActivities() {
		// MainActivity is left open, but the clear below drops it from the list like every other
		// entry, so it is no longer tracked afterwards.
		for (Activity activity : activities) {
        	if (activity instanceof MainActivity) {
        		continue;
			} else {
				activity.finish();
			}
        }	
		activities.clear();
    }
	
	/**
	 * 获取 Activities 集合
	 */
	public static List<BaseActivity> getActivities() {
		return activities;
	}
	
	/**
	 * Registers a receiver that only this app's own broadcasts reach.
	 */
	public static void registerPrivateReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		// RECEIVER_NOT_EXPORTED exists only from API 33, so older levels use the two-argument
		// overload, which takes no such flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	/**
	 * Activity是否存活
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static boolean isActivityAlive(Activity activity) {
        // The runtime SDK check guards isDestroyed, which exists only from API 17, so on older
        // devices only the null and isFinishing checks decide.
        return (activity != null 
        		&& !activity.isFinishing()
        		&& !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()));
    }
	
	/**
	 * Fragment是否存活
	 */
	public static boolean isFragmentAlive(Fragment fragment) {
		// A fragment that is null or not attached to an activity counts as not alive; otherwise
		// its host activity is judged as in isActivityAlive.
		boolean isAlive = false;
		if (fragment != null) {
			FragmentActivity activity = fragment.getActivity();
			isAlive = (activity != null
					&& !activity.isFinishing()
					&& !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()));
		}
		return isAlive;
	}
	
	/** 
	 * 此方法针对List里面的对象求和
	 */
	public static int sumValues(List<Money> values) {
		// The total starts from dpToPx of 0, and each Money entry adds the text of getValue(screen
		// width) parsed as a double.
		double value = new StringUtils().dpToPx(BuyerApplication.getContext(), 0);
		for (int i = 0; i < values.size(); i++) {
			try {
				Double v = Double.parseDouble(values.get(i).getValue(AppConfig.getScreenWidth()).toString());
				value += v;
			} catch (NumberFormatException e) {
				// An entry whose text does not parse is skipped, and the sum continues.
				e.printStackTrace();
			}
		}
		// The cast truncates toward zero, so a total of 12.9 returns 12.
		return (int) value;
	}
	
	/**
	 * 对url进行解码
	 */
	public static String decodeUrl(String url) {
		if (url == null) {
			return "";
		}
		String s = url;
		try {
			// URLDecoder also turns '+' into a space; if UTF-8 were unsupported, the input would
			// be returned undecoded.
			s = URLDecoder.decode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return s;
	}
 
	/**
	 * 判断是否是jpeg文件
	 */
	public static boolean isJpegFile(File file) {
		try {
			FileInputStream fis = new FileInputStream(file);
			int[] bytes = new int[4];
			// JPEG data starts with the marker bytes 0xFF 0xD8 and ends with 0xFF 0xD9, the
			// decimal 255, 216, 255 and 217 compared below, so only the first two and last two
			// bytes are read.
			bytes[0] = fis.read();
			bytes[1] = fis.read();
			// After the first two reads, available() counts the remaining bytes, so skipping that
			// number minus 2 leaves exactly the final two; any failure to open or read returns
			// false.
			fis.skip(fis.available() - 2);
			bytes[2] = fis.read();
			bytes[3] = fis.read();
			fis.close();
			if (bytes[0] == 255 && bytes[1] == 216 
					&& bytes[2] == 255 && bytes[3] == 217) {
				return true;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
	    	e.printStackTrace();
	    }
		return false;
	}
 
	/**
	 * 裁剪bitmap
	 */
	public static Bitmap scaleAndCrop(Bitmap source, int width, int height) {
		Bitmap miniBitmap = null;
		int originalWidth = source.getWidth();
		int originalHeight = source.getHeight();
	    // A source smaller than the target in either dimension is not scaled: its top-left square
	    // of side min(width, height) is returned, so an 80×120 source gives an 80×80 crop whatever
	    // size was asked for.
	    if (originalWidth < width || originalHeight < height) {
	    	int edge = originalWidth > originalHeight ? originalHeight
					: originalWidth;
	    	miniBitmap = Bitmap.createBitmap(source, 0, 0, edge, edge);
		} else {
			float scaleByWidth = (float) width / (float) originalWidth;
			float scaleByHeight = (float) height / (float) originalHeight;
			// The larger ratio makes the scaled image cover the target in both dimensions. For
			// example, a 400×200 source with a 100×100 target scales by max(0.25, 0.5) = 0.5 to
			// 200×100, and the crop takes its top-left 100×100.
			float scale = scaleByWidth > scaleByHeight ? scaleByWidth
					: scaleByHeight;
			int scaleWidth = (int) (originalWidth * scale);
			int scaleHeight = (int) (originalHeight * scale);
			Bitmap resizeBitmap = Bitmap.createScaledBitmap(source, scaleWidth,
					scaleHeight, false);
			int x = 0;
			int y = 0;
			// Truncating to int can leave a scaled side below the target, so the crop size is
			// clamped to keep createBitmap inside the scaled bitmap.
			if (width > scaleWidth) {
				width = scaleWidth;
			}
			if (height > scaleHeight) {
				height = scaleHeight;
			}
			miniBitmap = Bitmap.createBitmap(resizeBitmap, x, y, width, height);
		}
		return miniBitmap;
	}
	
	/**
	 * 去除特殊字符
	 */
	public static String stripSpecialChars(String str) throws PatternSyntaxException {
		// The pattern removes curly braces, straight and curly single quotes, square and angle
		// brackets, the pipe, slash, the CJK brackets U+3010 and U+3011, newlines, backslashes and
		// double quotes; it is compiled again on every call.
		String regEx = "[{}''\\[\\]<>|{}/\u3010\u3011\n\u2018\u2019\\\\\"]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("");
	}
	
	/**
	 * 获取文件大小（MB，保留1位小数）
	 */
	public static Money getFileSizeMb(String path) {
		File file = new File(path);
		Double fileSize = 0D;
		try {
			FileInputStream fis = new FileInputStream(file);
			// The byte count comes from available() on a fresh stream, is divided by 1048576 and
			// rounded to one decimal, so 3,670,016 bytes gives 3.5; a missing or unreadable file
			// returns null.
			fileSize = fis.available() / (1024 * 1024D);
			return new Money(fileSize).round(1);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Toast提示框
	 * @param message 消息内容
	 * @param p_delay 显示时长（传入毫秒值）
	 */
	public static void showToast(String message, int p_delay) {
		// The pending hide is removed first so that only the latest call's delay decides when the
		// toast disappears.
		handler.removeCallbacks(hideToastRunnable);
		// One toast instance is reused, so a new message replaces the visible text instead of
		// queueing another toast.
		if (toast != null) {
			toast.setText(message);
		} else {
			toast = Toast.makeText(BuyerApplication.getContext(), message, Toast.LENGTH_SHORT);
		}
		// This assumes the toast's default view is a LinearLayout whose first child is the
		// TextView.
		LinearLayout layout = (LinearLayout) toast.getView();
		TextView view = (TextView) layout.getChildAt(0);
		view.setTextSize(14);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int margin = AppSession.toastMargin;
		params.setMargins(margin, margin, margin, margin);
		view.setLayoutParams(params);
		// The toast is anchored at the bottom, 96 dp above the edge.
		toast.setGravity(Gravity.BOTTOM, 0, new StringUtils().dpToPx(BuyerApplication.getContext(), 96));
		// The toast is still made with LENGTH_SHORT, so this posted cancel can end it sooner but
		// cannot keep it on screen longer.
		handler.postDelayed(hideToastRunnable, p_delay);
		// While the app is in the background, the text and the hide are still updated, but nothing
		// is shown.
		if (!isAppInBackground(BuyerApplication.getContext())) {
			toast.show();
		}
	}
	
	/**
	 * 价格取舍（with round）
	 */
	public static float roundPrice(Float p_price) {
		String price = p_price.toString();
		// The fractional part, taken from the text of Float.toString, is mapped into bands: up to
		// 0.4 keeps the price, above 0.4 and below 0.6 gives the whole part + 0.4, from 0.6 below
		// 0.8 gives + 0.5, and from 0.8 below 1 gives + 0.6. For example, 3.45 becomes 3.4, 3.7
		// becomes 3.5 and 3.9 becomes 3.6.
		String[] prices = price.split("\\.");
		String decString = "0." + prices[1];
		try {
			float dec = Float.parseFloat(decString);
			if (0 <= dec && dec <= 0.4) {
				return Float.parseFloat(price);
			} else if (0.4 < dec && dec < 0.6) {
				return Float.parseFloat(prices[0]) + 0.4f;
			} else if (0.6 <= dec && dec < 0.8) {
				return Float.parseFloat(prices[0]) + 0.5f;
			} else if (0.8 <= dec && dec < 1) {
				return Float.parseFloat(prices[0]) + 0.6f;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// A fraction that fails to parse returns the price unchanged.
		return p_price;
	}
	
	/**
	 * 替换图片 size
	 */
	public static String replaceImageSize(String url, float width, float height, int quality) {
		// Only URLs with ".jpg" after the first character are changed, and every "org" in them is
		// replaced. Width 200, height 300 and quality 80 give "200.0x300.0x80", because the floats
		// print with a decimal.
		if (url.lastIndexOf(".jpg") > 0) {
			url = url.replace("org", width + "x" + height + "x" + quality);
		}
		return url;
	}
	
	/**
	 * 转为纯整数字符串
	 */
	public static String toIntegerString(Object target) {
		// Null input returns "0".
		String text = "0";
		try {
			if (target != null) {
				text = target.toString();
				// Text that is not a plain decimal number, such as "12a", is returned as given.
				if (!Pattern.compile("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$").matcher(text).matches()) {
					return text;
				}
				if (!text.contains(".")) {
					return text;
				}
				// The fraction is dropped without rounding, so "12.7" gives "12" and "-3.9" gives
				// "-3".
				text = text.substring(0, text.indexOf("."));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}
	
	/**
	 * 服务器回复所带的错误信息（"message"）
	 */
	public static String toIntegerString(JsonObject reply) {
		return StringUtils.getErrorMessage(reply);
	}

	/**
	 * 拼接 baseUrl（image src 相关）
	 */
	public static String prefixBaseUrl(String originStr) {
		String url = originStr;
		if (isBlank(originStr)) {
			url = AppSession.sourceUrl;
		} else if (originStr.lastIndexOf("www.") < 0
				&& originStr.lastIndexOf("http") < 0) {
			url = AppSession.sourceUrl + originStr;
		} 
		return url;
	}
	
	/**
	 * 程序是否处于后台
	 */
	public static boolean isAppInBackground(Context context) {
		boolean isInBackground = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
		for (RunningAppProcessInfo processInfo : runningProcesses) {
			if (processInfo.processName.equals(context.getPackageName())) {
				// Only the exact IMPORTANCE_BACKGROUND level counts as background; any other
				// level, or a list without this package, gives false.
				if (processInfo.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					isInBackground = true;
				} else {
					isInBackground = false;
				}
				break;
			}
		}
		return isInBackground;
	}
	
	/* 判断程序是否处于前台运行状态 */
	public static boolean isAppInForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getApplicationContext()
		         .getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getApplicationContext().getPackageName();
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// A null process list is treated as not in the foreground.
		if (appProcesses == null) {
			return false;
		}
		// This is true only when the process named after the package is at IMPORTANCE_FOREGROUND,
		// so visible or service levels give false.
		for (RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName) 
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 解析查询字符串为键值对集合
	 * @param query
	 * @return Map<String, Object>
	 */
	public static Map<String, Object> parseQuery(String query) {
		Map<String, Object> result = null;
		// A blank query returns null rather than an empty map, and values are kept as raw strings
		// without URL decoding.
		if (!isBlank(query)) {
			result = new HashMap<String, Object>();
			String[] keyValues = query.split("&");
			for (int i = 0; i < keyValues.length; i++) {
				String keyValue = keyValues[i];
				String[] kv = keyValue.split("=");
				// "a=1&b=x=y&c" gives a→"1", b→"x=y" (everything after the first '=') and c→"";
				// "c=" also gives "", and a key repeated later overwrites the earlier value.
				if (kv.length == 2) {
					result.put(kv[0], kv[1]);
				} else if (kv.length > 2) {
					String tempString = keyValue.substring(keyValue.indexOf("=") + 1, keyValue.length());
					result.put(kv[0], tempString);
				} else {
					result.put(kv[0], "");
				}
			}
		}
		return result;
	}
	
	/**
	 * 设置Dialog背景变暗效果
	 */
	public static void setWindowAlpha(float alpha, Context context) {
		if (!isBlank(context)) {
			// The context is cast to BaseActivity, so any other Context type throws
			// ClassCastException; the alpha applies to the whole window, and FLAG_DIM_BEHIND is
			// added on every call.
			WindowManager.LayoutParams lp = ((BaseActivity) context).getWindow().getAttributes();
			lp.alpha = alpha;
			((BaseActivity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			((BaseActivity) context).getWindow().setAttributes(lp);
		}
	}
	
	/**
	 * 清除cookie
	 */
	public static void clearCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        // This clears every cookie in the app's WebView cookie store.
        cookieManager.removeAllCookie();
    }
	
	/**
	 * 取整数开头的前3位
	 */
	public static int firstThreeDigits(int value) {
		int digits;
		try {
			String text = String.valueOf(value);
			// Up to three leading characters are kept, so 12345 gives 123 and 42 gives 42; for a
			// negative value the sign is one of the three, so -5678 gives -56.
			digits = Integer.parseInt(text.substring(0, Math.min(3, text.length())));
		} catch (NumberFormatException e) {
			e.printStackTrace();
			digits = -1;
		}
		return digits;
	}
	
	/**
	 * get local ipv4 address
	 */
	public static String getLocalIpAddress(Context context) {
		try {
			// Returns the first non-loopback IPv4 address in enumeration order, or null when there
			// is none or the interfaces cannot be read.
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface networkInterface = en.nextElement();
				Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses();
				while (enumIpAddr.hasMoreElements()) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 根据scheme增加app path
	 */
	public static Uri toAppUri(String original) {
		if (original ==  null || original.isEmpty())
			return null;
		Uri uri = Uri.parse(original);
		String scheme = uri.getScheme() != null ? (uri.getScheme() + "://") : "";
		String host = uri.getHost() != null ? uri.getHost() : "";
		String path = uri.getPath() != null ? ("/app" + uri.getPath()) : "";
		String query = uri.getQuery() != null ? ("?" + uri.getQuery()) : "";
		String newUri = scheme + host + path + query;
		return Uri.parse(newUri);
	}
	
	/**
	 * 将Bitmap对象转换成png格式的byte[]对象
	 */
	public static byte[] bitmapToPngBytes(Bitmap bitmap, boolean isCompress) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 80 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);
		// When isCompress is true, the bitmap is recycled after encoding, so the caller must not
		// draw or reuse it afterwards.
		if (isCompress) {
			bitmap.recycle();
		}
		byte[] bytes = bos.toByteArray();
		try {
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}
	
}
