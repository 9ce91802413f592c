/*
 * Keeps one process-wide login state around a single NSOKAuth instance. login stores the
 * credentials and listener, resets the result to TIME_OUT and starts authenticate. The NSOKAuth
 * callback later maps the numeric result to an AuthResult, adds the returned server names to
 * knownServers and passes the result to the stored listener. isLoggedIn reads that result under
 * the instance lock, and reset clears it along with the password and the servers.
 */
package com.zennenor.android.rasmobile.redx;

import com.zennenor.android.redx.RString;
import com.zennenor.android.redx.nsok.NSOKAuth;
import com.zennenor.android.redx.nsok.NSOKAuthListener;

import java.util.Set;
import java.util.TreeSet;

public class AuthManager {
	public enum AuthResult {
		SUCCESS(0), 
		LOGIN_FAILED(1), 
		CONTRACT_TERMINATED(2), 
		NO_IP(3), 
		FAILED_MANY_TIMES(6), 
		PASSWORD_EXPIRED(7), 
		LOGIN_TOO_MANY_TIMES(8), 
		VERSION_EXPIRED(9), 
		SERVER_DB_FAILED(98), 
		UNKOWN(99), 
		ENCRYPT_FAILED(1001), 
		DECRYPT_FAILED(1002), 
		TIME_OUT(1003);

		/**
		 * Linear search over the constants; a code with no match, such as 4 or 5, falls back to
		 * TIME_OUT.
		 */
		public static AuthResult fromErrorCode(int errorCode) {
			for (AuthResult result : AuthResult.values()) {
				if (result.errorCode() == errorCode) {
					return result;
				}
			}
			return TIME_OUT;
		}

		// 에러를 코드화 해서 구분하기 위해서 사용함
		private int _errorCode = 0;

		private AuthResult(int errorCode) {
			_errorCode = errorCode;
		}

		public int errorCode() {
			return _errorCode;
		}
	}

	public interface AuthListener {
		public void onResult(AuthResult result);
	}
	
	private Set<String> knownServers = new TreeSet<String>();
	private AuthListener listener;
	private String loginId = "";
	private String password = "";
	/**
	 * TIME_OUT also means no answer yet; login and reset both put it back.
	 */
	private AuthResult authResult = AuthResult.TIME_OUT;
	private final NSOKAuth auth;

	private AuthManager() {
		auth = new NSOKAuth();
		auth.setListener(new NSOKAuthListener() {
			
			@Override
			public void onResult(int result, RString[] servers) {
				synchronized (AuthManager.this) {
					authResult = AuthResult.fromErrorCode(result);
					for (RString server : servers) {
						knownServers.add(server.toString());
					}
				}
				if (listener != null) {
					listener.onResult(authResult);
				}
			}
		});
	}
	
	/**
	 * The holder class is loaded on the first getInstance call, so the single instance is built
	 * lazily and only once.
	 */
	private static final class AuthManagerHolder {
		private static final AuthManager instance = new AuthManager();
	}

	public static final AuthManager getInstance() {
		return AuthManagerHolder.instance;
	}
	
	/**
	 * When both fields hold this sentinel, isLoggedIn is true without any server answer.
	 */
	private boolean isLoginSkipped() {
		return loginId.equals("##loginSkip##") 
				&& password.equals("##loginSkip##");
	}
	
	public void reset() {
		synchronized (AuthManager.this) {
			authResult = AuthResult.TIME_OUT;
			password = "";
			knownServers.clear();
		}
	}
	
	/**
	 * Starts an authentication of these credentials; the result comes to the listener and to
	 * isLoggedIn.
	 */
	public boolean login(String id, String pass, AuthListener authListener) {
		synchronized (AuthManager.this) {
			loginId = id;
			password = pass;
			listener = authListener;
			// Cleared before authenticate so an earlier attempt's SUCCESS does not count for these
			// credentials.
			authResult = AuthResult.TIME_OUT;
		}
		return auth.authenticate(id, pass);
	}

	public boolean isLoggedIn() {
		synchronized (AuthManager.this) {
			return isLoginSkipped() || authResult.equals(AuthResult.SUCCESS);
		}
	}
}
