package com.nortevia.xecure.yessign;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.nortevia.sample.R;
import com.nortevia.xecure.util.XSLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * yessignApplication 과 데이터를 교환하는 Util 클래스
 */
public class YessignApplicationUtil {
	/**
	 * yessign-cert-client.txt 와 yessign-cert-client-sig.txt를
	 * 받기 위한 설정
	 */
	private static final String SERVER_APPLICATION_LIST_REAL = "https://www.yessign.or.kr";
	private static final String FILE_PREFIX_REAL = "real-";
	private static final String FILE_PREFIX_TEST = "test-";
	private static final String FILE_APPLICATION_LIST = "yessign-cert-client.txt";
	private static final String FILE_APPLICATION_LIST_SIG = "yessign-cert-client-sig.txt";

	private static final String ELEMENT_APPLICATION_LIST = "GW-APP";

	private static final String PUBKEY_APPLICATION_LIST_REAL = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAprDM6HH5rtaSWC1ZIQft6pRX8e8nj8fIa+LZJ3RYM1Zf9BCNLbpjYZzTKsWsIUis/4X04cHI8b2D7LzKWZP5S7muPH/APyZB4gk05rW3J+3gPccegKwr0IWrBJiBvsrBBgAoyjFEZcBrgdmZAdjwM8RVPzo7+lXzCdprJ0ql91ksnI/SHmp96ilEf3jgxXsqqaZcrQWfHOw2qObmTtA/oVt2vQF112Hq4tvVJztJxfPqGBJ/iNE8Lq08A0V9zUBWU1kc+xQL1ihTBq3AmdwVh+kIyxOBUwYGdt4lGkh0zjus8btlwg1uGVyRjXuwfDgoRy2Qovyq3Aw4LdFFcnfaHwIDAQAB";
	private static final String PUBKEY_APPLICATION_LIST_TEST = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA8xNGlJtVEONrpCv1bgDm2t5q00FLrcreiKkhtzJH0y9la9WCY+SesvAeivdoKJ4nVmkUb82p9BheMKKjVtRRQf8TzSSN83IPkS0hGsSvXNnElUwAdBJq4NaKHPr+Esp1NegrfuJeDDMjFTHvHhbxYO0svMHsSMjVNfM2/W+vpQiB07QfJDotPAtTUxncv/nCqsWwXH2MV4/wG/1rHYpapvUAnGcM9PvKuicXRECKSZkSbPTf40J0jufTSWN52n2KYHM/ziXfd0hDL3kzy6r3cfu11FY1aIuJQwvtmiftffXfKZEshdgoB1Ph4Ut8EDs2H1tIahtIt69EcpEiZXj03QIDAQAB";

	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 5000;

	/**
	 * 서버에서 허용된 애플리케이션 리스트(yessign-cert-client.txt)와 그 서명 파일을 내려받아
	 * 서명을 검증한 뒤 리스너로 전달한다. 내려받기나 검증에 실패하면 내부에 저장된 파일을 검증하여 사용한다.
	 * 
	 * @param context
	 *            해당 타겟 애플리케이션 Context
	 * @param testConfiguration
	 *            true : 테스트, false : 실서버
	 * @param listener
	 *            yessign-cert-client.txt 다운로드 호출 완료 리스너 {@link OnCompleteListener}
	 */
	public static void queryTrustedApplicationList(final Context context, boolean testConfiguration, final OnCompleteListener<byte[]> listener) {
		URL urlList = null;
		URL urlSig = null;

		try {
			urlList = new URL(SERVER_APPLICATION_LIST_REAL + "/" + FILE_APPLICATION_LIST);
			urlSig = new URL(SERVER_APPLICATION_LIST_REAL + "/" + FILE_APPLICATION_LIST_SIG);
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}

		final OnCompleteListener<byte[]> fListener = listener;
		final Context fContext = context;
		final boolean fTestConfiguration = testConfiguration;
		// onPostExecute runs on the UI thread, so the listener is always called there.
		new AsyncTask<URL, Void, List<byte[]>>() {
			private Exception exception = null;

			@Override
			protected List<byte[]> doInBackground(URL... urls) {
				// HTTP 를 통한 실패시 exception 에 상세한 오류를 담아준다.
				// 성공시 파일 데이터를 { list, signature } 로 리턴
				List<byte[]> ret = null;
				// With no network the task fails at once, and onPostExecute falls back to the
				// stored copy.
				if (!checkNetworkStatus(fContext)) {
					exception = new IOException(fContext.getString(R.string.message_fail_internet_connection));
					return null;
				}

				ret = new ArrayList<byte[]>();
				// The connections are kept per URL so that finally can disconnect every one that
				// was opened, including the one that failed.
				HttpURLConnection[] connection = new HttpURLConnection[urls.length];
				try {
					// The URL order fixes the result order: index 0 is the list and index 1 its
					// signature, and onPostExecute relies on this.
					for (int i = 0; i < urls.length; i++) {
						connection[i] = (HttpURLConnection) urls[i].openConnection();
						connection[i].setConnectTimeout(CONNECT_TIMEOUT);
						connection[i].setReadTimeout(READ_TIMEOUT);
						connection[i].setUseCaches(false);

						// Any non-200 response aborts both downloads, and the partial result is
						// discarded.
						if (connection[i].getResponseCode() != HttpURLConnection.HTTP_OK) {
							throw new IOException(fContext.getString(R.string.message_response_code) + connection[i].getResponseCode());
						}

						ret.add(queryFile(connection[i]));
					}
				} catch (IOException e) {
					exception = new IOException(fContext.getString(R.string.message_fail_fetch_trusted_app_list) + e.getMessage());
					ret = null;
				} finally {
					for (int i = 0; i < urls.length; i++) {
						if ((null != connection[i]))
							connection[i].disconnect();
					}
				}
				return ret;
			}

			@Override
			protected void onPostExecute(List<byte[]> result) {
				// 받은 파일을 유효성 검사 이후 exception 과 data 를 리턴해준다.
				byte[] data = null;
				if (null == result) {
					data = null;
				} else if (isValidTrustApplicationList(result.get(0), result.get(1), fTestConfiguration)) {
					data = result.get(0);
				} else {
					exception = new IOException(fContext.getString(R.string.message_invalid_trusted_app_list_signature));
					result = null;
					data = null;
				}

				// 서버로부터 파일을 받아오지 못하거나 유효성 검사를 하지 못하는 경우 내부 파일에 저장된
				// yessign-cert-client 파일을 사용한다.
				if (null == data) {
					try {
						String filePrefix;
						// The prefix keeps the test and real copies apart in private storage.
						if (fTestConfiguration == false) {
							filePrefix = FILE_PREFIX_REAL;
						} else {
							filePrefix = FILE_PREFIX_TEST;
						}
						data = loadFile(fContext, filePrefix + FILE_APPLICATION_LIST);
						byte[] sig = loadFile(fContext, filePrefix + FILE_APPLICATION_LIST_SIG);

						// 내부에 저장된 yessign-cert-client.txt 문서도 유효성을 검사하고
						// 이 역시 유효한 문서로 확인되는 경우에만 정상적인 프로세스로 진행하고
						// 그렇지 못한 경우(저장된 파일이 없는 경우 포함) null 데이터를 리턴한다.
						if (data == null || sig == null || !isValidTrustApplicationList(data, sig, fTestConfiguration)) {
							fListener.onComplete(null, exception);
							return;
						}
					} catch (IOException e) {
						fListener.onComplete(null, exception);
						return;
					}
				}

				// 서버로부터 정상적인 문서를 받아올 시 새로 저장한다.
				if (null != result) {
					try {
						String filePrefix;
						if (fTestConfiguration == false) {
							filePrefix = FILE_PREFIX_REAL;
						} else {
							filePrefix = FILE_PREFIX_TEST;
						}
						saveFile(fContext, filePrefix + FILE_APPLICATION_LIST, result.get(0));
						saveFile(fContext, filePrefix + FILE_APPLICATION_LIST_SIG, result.get(1));
					} catch (IOException e) {
						XSLog.e(e.getMessage());
					}
				}
				// Success always reports a null exception, even when the stored copy was used
				// after a download failure.
				fListener.onComplete(data, null);
			}

			private byte[] queryFile(HttpURLConnection connection) throws IOException {
				byte[] buf = new byte[4096];
				ByteArrayOutputStream byteArrayOutputStream = null;
				InputStream inputStream = null;
				byte[] ret = null;

				try {
					inputStream = connection.getInputStream();
					byteArrayOutputStream = new ByteArrayOutputStream();

					int readLength = 0;
					while ((readLength = inputStream.read(buf, 0, buf.length)) != -1) {
						byteArrayOutputStream.write(buf, 0, readLength);
					}
					// On a read error the exception is logged and thrown on to the caller.
					ret = byteArrayOutputStream.toByteArray();
				} catch (IOException e) {
					XSLog.e("queryFile read Error");
					throw e;
				} finally {
					// Close Systems.
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							XSLog.e("InputStream close error");
						}
					}
					if (byteArrayOutputStream != null) {
						try {
							byteArrayOutputStream.close();
						} catch (IOException e) {
							XSLog.e("ByteArrayOutputStream close error");
						}
					}
				}
				return ret;
			}
		}.execute(urlList, urlSig);
	}

	/**
	 * yessign sample app 과 데이터 교환이 가능한 애플리케이션인지를 확인하기 위한 메서드,
	 * Intent 에 존재하는 provider package name 이 yessign-cert-client.txt 에 등록된
	 * identifier 인 경우에만 명시적 Intent 를 리턴해 준다.
	 * 
	 * @param context
	 *            {@link Context}
	 * @param trustedApplicationList
	 *            yessign-cert-client.txt 파일
	 * @param intent
	 *            데이터를 안전하게 전달하기 위한 Intent
	 * @param packageName
	 *            Intent 에 지정되어 있는 패키지 이름 (없으면 null 로 전달, 있으면 해당 패키지 이름과 특정이
	 *            가능한 Intent 만 전달)
	 * @return 안전하게 데이터 교환이 가능한 타겟 애플리케이션으로 특정된 Intent
	 */
	public static Intent getExplicitIntent(Context context, byte[] trustedApplicationList, Intent intent, String packageName) {
		String targetPackageName = null;

		List<ResolveInfo> infoList = context.getPackageManager().queryIntentActivities(intent, 0);
		for (ResolveInfo info : infoList) {
			// A null packageName accepts every resolved activity. If several qualify, the last one
			// in query order wins.
			if ((null == packageName) || (info.activityInfo.packageName.equals(packageName))) {
				Signature[] signatures;
				try {
					signatures = context.getPackageManager().getPackageInfo(info.activityInfo.packageName, PackageManager.GET_SIGNATURES).signatures;
				} catch (PackageManager.NameNotFoundException e) {
					// A package that resolved but cannot be found is rethrown unchecked.
					throw new RuntimeException(e);
				}

				if (isTrustedApplication(trustedApplicationList, info.activityInfo.packageName, signatures)
						&& !isMasterKeyExploitApplication(context, info.activityInfo.packageName)) {
					targetPackageName = info.activityInfo.packageName;
				}
			}
		}

		Intent ret = null;
		if (null != targetPackageName) {
			// The intent is cloned so the caller's intent stays unchanged. null is returned when
			// no activity qualifies.
			ret = (Intent) intent.clone();
			ret.setPackage(targetPackageName);
		}
		return ret;
	}

	/**
	 * 전달받은 Intent 의 발신 애플리케이션 패키지 이름이 허용된 애플리케이션 리스트
	 * (yessign-cert-client.txt) 에 등록되어 있는 유효한 애플리케이션인지 검사한다.
	 * 
	 * @param context
	 *            {@link Context}
	 * @param trustedApplicationList
	 *            yessign-cert-client.txt 파일
	 * @param packageName
	 *            전달받은 Intent 의 발신 애플리케이션 패키지 이름
	 * @param intent
	 *            전달받은 Intent
	 * @return 안전한 애플리케이션으로 부터 전달받았으면 true, 아니면 false
	 */
	public static boolean checkReceivedIntent(Context context, byte[] trustedApplicationList, String packageName, Intent intent) {
		Signature signatures[] = null;
		try {
			signatures = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}

		// The package must be on the list and must pass the archive entry-count check. An unknown
		// package throws a RuntimeException.
		return isTrustedApplication(trustedApplicationList, packageName, signatures) && !isMasterKeyExploitApplication(context, packageName);
	}

	/**
	 * Network 상태를 확인하는 메서드 (CONNECTED : true, DISCONNECTED : false)
	 * 
	 * @param context
	 *            {@link Context}
	 * @return network 연결 여부를 나타내는 boolean 타입 (CONNECTED : true, DISCONNECTED :
	 *         false)
	 */
	public static boolean checkNetworkStatus(Context context) {
		boolean ret = false;

		// A null manager or no active network gives false.
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (null != manager) {
			NetworkInfo info = manager.getActiveNetworkInfo();
			if ((null != info) && (info.isConnected())) {
				ret = true;
			}
		}
		return ret;
	}

	// yessign-cert-client.txt 파일의 유효성 검사
	private static boolean isValidTrustApplicationList(byte[] data, byte[] signature, boolean testConfiguration) {
		boolean ret = false;

		// Base64 로 전달받은 signature 를 public key 로 검증하여 파일에 대한 유효성 판별
		String pubKeyBase64;
		// The flag selects the embedded key, so the downloaded and stored copies for a
		// configuration must be signed with the matching key.
		if (testConfiguration == false) {
			pubKeyBase64 = PUBKEY_APPLICATION_LIST_REAL;
		} else {
			pubKeyBase64 = PUBKEY_APPLICATION_LIST_TEST;
		}

		try {
			// The signature file holds Base64 text. Malformed Base64 gives false instead of an
			// exception.
			signature = Base64.decode(new String(signature));
		} catch (java.lang.IllegalArgumentException e) {
			return false;
		}

		// RSA 알고리즘으로 인스턴스 생성 후 public key 를 얻는다.
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(Base64.decode(pubKeyBase64));
			PublicKey publicKey = keyFactory.generatePublic(x509EncodedKeySpec);

			// public key 와 SHA256 알고리즘을 이용하여 signature 검증
			java.security.Signature verify = java.security.Signature.getInstance("SHA256withRSA");

			verify.initVerify(publicKey);
			verify.update(data);
			ret = verify.verify(signature);
		} catch (NoSuchAlgorithmException e) {
			// Key and verification exceptions are rethrown unchecked instead of returning false.
			throw new RuntimeException(e);
		} catch (InvalidKeySpecException e) {
			throw new RuntimeException(e);
		} catch (InvalidKeyException e) {
			throw new RuntimeException(e);
		} catch (SignatureException e) {
			throw new RuntimeException(e);
		}

		return ret;
	}

	// yessign-cert-client.txt 저장
	private static void saveFile(Context context, String fileName, byte[] data) throws IOException {
		FileOutputStream fileOutputStream = null;

		try {
			// MODE_PRIVATE overwrites an existing file. Write errors are logged, not thrown.
			fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			fileOutputStream.write(data);
		} catch (IOException e) {
			XSLog.e("saveFile error");
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					XSLog.e("FileOutputStream close error");
				}
			}
		}
	}

	// dat, signature 파일을 읽어오는 메서드
	private static byte[] loadFile(Context context, String fileName) throws IOException {
		FileInputStream fileInputStream = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		byte[] ret = null;

		try {
			// A missing file raises FileNotFoundException, which is caught here, so the caller
			// gets null and treats it as no stored copy.
			fileInputStream = context.openFileInput(fileName);
			byteArrayOutputStream = new ByteArrayOutputStream();

			byte[] buf = new byte[4096];
			int readLength = 0;
			while ((readLength = fileInputStream.read(buf)) != -1) {
				byteArrayOutputStream.write(buf, 0, readLength);
			}
			ret = byteArrayOutputStream.toByteArray();
		} catch (IOException e) {
			XSLog.e("loadFile Read Error");
			ret = null;
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					XSLog.e("FileInputStream close error");
				}
			}
			if (byteArrayOutputStream != null) {
				try {
					byteArrayOutputStream.close();
				} catch (IOException e) {
					XSLog.e("ByteArrayOutputStream close error");
				}
			}
		}
		return ret;
	}

	// identifier, signature 를 통한 yessign-cert-client.txt 에 등록된 애플리케이션인지 유효성 검사
	private static boolean isTrustedApplication(byte[] trustedApplicationList, String packageName, Signature[] signatures) {
		List<String> sigHashList = new ArrayList<String>();
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("SHA256");
			for (Signature signature : signatures) {
				// Each signing certificate is hashed with SHA-256 and Base64-encoded. A list entry
				// matches if its third field equals any one of these hashes.
				sigHashList.add(Base64.encodeToString(messageDigest.digest(signature.toByteArray())));
			}
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}

		Scanner scanner = null;

		try {
			scanner = new Scanner(new String(trustedApplicationList));

			while (scanner.hasNextLine()) {
				String line = scanner.nextLine().trim();
				// Blank lines and lines starting with # after trimming are skipped.
				if (line.length() != 0 && !line.startsWith("#")) {
					// A limit of -1 keeps trailing empty fields. A usable line needs at least
					// three fields, as in "GW-APP;<package>;<hash>", and any extra fields are
					// ignored.
					String[] node = line.split(";", -1);
					if ((node.length >= 3) && (node[0].equals(ELEMENT_APPLICATION_LIST)) && (node[1].equals(packageName))) {
						if (sigHashList.contains(node[2])) {
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			XSLog.e("isTrustedApplication scanner Error");
		} finally {
			if (scanner != null) {
				scanner.close();
			}
		}
		return false;
	}

	// SDK 18 미만에서 APK 의 실제 zip 엔트리 수와 ZipFile 이 보고하는 엔트리 수가 다르면 master key 취약점을 이용한 앱으로 판단
	private static boolean isMasterKeyExploitApplication(Context context, String packageName) {
		boolean bRet = false;

		// The check runs only below API 18. On later versions this method always returns false.
		if (Build.VERSION.SDK_INT < 18) {
			PackageInfo packageInfo;
			try {
				packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				throw new RuntimeException(e);
			}
			int hashCount;

			RandomAccessFile randomAccessFile = null;
			ZipFile zipFile = null;

			try {
				randomAccessFile = new RandomAccessFile(packageInfo.applicationInfo.publicSourceDir, "r");
				zipFile = new ZipFile(packageInfo.applicationInfo.publicSourceDir);

				hashCount = readZipFileEntryCount(randomAccessFile);

				// If the raw central-directory count differs from what ZipFile reports, the
				// package is flagged. An IOException while reading leaves it unflagged.
				if (hashCount != zipFile.size()) {
					bRet = true;
				} else {
					bRet = false;
				}
			} catch (IOException e) {
				bRet = false;
			} finally {
				try {
					if (randomAccessFile != null) {
						randomAccessFile.close();
					}
					if (zipFile != null) {
						zipFile.close();
					}
				} catch (IOException e) {
					bRet = false;
				}
			}
		}

		return bRet;
	}

	private static int readZipFileEntryCount(RandomAccessFile raf) throws IOException {
		// 22 is the size of the end-of-central-directory record with an empty comment, so a
		// shorter file cannot hold one and the backward scan starts at the last offset where that
		// record could begin.
		long scanOffset = raf.length() - 22;
		if (scanOffset < 0) {
			throw new ZipException("File too short to be a zip file: " + raf.length());
		}

		raf.seek(0);
		// ZIP header fields are little-endian, but RandomAccessFile.readInt reads big-endian, so
		// the bytes are reversed before comparing with the signature constants.
		int headerMagic = Integer.reverseBytes(raf.readInt());
		// A file that begins with the end-of-central-directory signature is an archive with no
		// entries.
		if (headerMagic == 0x06054b50) {
			throw new ZipException("Empty zip archive not supported");
		}
		if (headerMagic != 0x04034b50) {
			throw new ZipException("Not a zip archive");
		}

		// The record may be followed by a comment of up to 65535 bytes, so the scan goes back at
		// most 64 KiB. For a 100000-byte file it scans from 99978 down to 34442.
		long stopOffset = scanOffset - 65536;
		if (stopOffset < 0) {
			stopOffset = 0;
		}

		while (true) {
			raf.seek(scanOffset);
			// On a match the file pointer sits just past the 4 signature bytes, so the readFully
			// below gets the remaining 18 bytes of the record.
			if (Integer.reverseBytes(raf.readInt()) == 0x06054b50) {
				break;
			}

			scanOffset--;
			if (scanOffset < stopOffset) {
				throw new ZipException("End Of Central Directory signature not found");
			}
		}

		// Read the rest of the End Of Central Directory record; the signature
		// bytes have already been read.

		// Pull out the information we need.
		byte[] eocd = new byte[18];
		raf.readFully(eocd);
		// Each field is a two-byte little-endian value. For example, the bytes 0x2C 0x01 give 300.
		int diskNumber = eocd[0] & 0xff | (eocd[1] & 0xff) << 8;
		int diskWithCentralDir = eocd[2] & 0xff | (eocd[3] & 0xff) << 8;
		int numEntries = eocd[4] & 0xff | (eocd[5] & 0xff) << 8;
		int totalNumEntries = eocd[6] & 0xff | (eocd[7] & 0xff) << 8;

		// Only single-disk archives are accepted: the entry count for this disk must equal the
		// total and both disk numbers must be 0.
		if (numEntries != totalNumEntries || diskNumber != 0 || diskWithCentralDir != 0) {
			throw new ZipException("Spanned archives not supported");
		}

		return numEntries;
	}

	/**
	 * yessign SUBJECT DN 을 리턴하는 메서드
	 * 
	 * @param cert
	 *            DER Encoded 된 인증서 데이터
	 * @return 해당 인증서의 subject dn
	 */
	public static String getCertSubjectDn(byte[] cert) {
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			X509Certificate x509Cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert));
			// Malformed certificate data is rethrown as a RuntimeException.
			return x509Cert.getSubjectDN().getName();
		} catch (CertificateException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * {@link Intent} 로깅
	 * 
	 * @param prefix
	 *            출력할 접두어
	 * @param intent
	 *            출력할 대상 {@link Intent}
	 */
	public static void printIntent(String prefix, Intent intent) {
		StringBuilder builder = new StringBuilder();
		builder.append(prefix);
		builder.append("|");

		builder.append(intent.getDataString());
		builder.append("|");

		Bundle bundle = intent.getExtras();
		if (null != bundle) {
			// Only String and byte[] extras are logged, with byte[] values Base64-encoded. Other
			// types are skipped.
			for (String key : bundle.keySet()) {
				Object value = bundle.get(key);
				if (value instanceof String) {
					builder.append(key);
					builder.append(":");
					builder.append((String) value);
					builder.append("|");
				} else if (value instanceof byte[]) {
					builder.append(key);
					builder.append(":");
					builder.append(Base64.encodeToString((byte[]) value));
					builder.append("|");
				}
			}
		}

		XSLog.d(builder.toString());
	}

	/**
	 * yessignApplication 다운로드 완료 콜백 리스너
	 */
	public interface OnCompleteListener<T> {
		public void onComplete(T result, Exception ex);
	}

}
