/*
 * Keeps the app's session and cached data in static fields and mirrors each one into the private
 * SharedPreferences file "contaxt", with model objects and maps stored as Jackson JSON strings.
 * The static block gives every map an empty default, then init loads each stored entry over it and
 * opens the ORMLite helper. init must run before any setter or save method, because those write
 * through sharedPreferences. Scalar setters update memory and disk together, while the maps are
 * handed out live: callers change them in place and then call the matching save method.
 * clearCaches wipes most of this state, two database tables and cached images.
 */
package com.renbezo.contaxt.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.table.TableUtils;
import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.db.DatabaseHelper;
import com.renbezo.contaxt.model.Board;
import com.renbezo.contaxt.model.Contaxt;
import com.renbezo.contaxt.model.EAM;
import com.renbezo.contaxt.model.Message;
import com.renbezo.contaxt.model.Settings;
import com.renbezo.contaxt.model.Survey;
import com.renbezo.contaxt.model.User;
import com.renbezo.contaxt.model.list.PermissionList;
import com.renbezo.contaxt.model.wrapper.SurveysWrapper;
import com.renbezo.contaxt.model.wrapper.V2MessageIdsWrapper;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class DataController {
	
	private static final String KEY_REG_ID = "regId";
	private static final String KEY_ACCESS_TOKEN = "accessToken";
	private static final String KEY_AM_I_CONFIRMED = "amIConfirmed";
	private static final String KEY_ME = "me";
	private static final String KEY_SETTINGS = "settings";
	private static final String KEY_LOGIN_EMAIL = "loginEmail";
	private static final String KEY_EAM = "eam";
	private static final String KEY_TOS_URL = "tosUrl";
	private static final String KEY_SIGN_UP_DETAILS = "signUpDetails";
	private static final String KEY_BOARD = "board";
	private static final String KEY_CONTAXT = "contaxt";
	private static final String KEY_CONTAXT_MAP = "contaxtMap";
	private static final String KEY_CONTAXT_FRAGMENT_MAP = "contaxtFragmentMap";
	private static final String KEY_CONTAXT_ATTACHMENTS_TAB_MAP = "contaxtAttachmentsTabMap";
	private static final String KEY_MESSAGE_IDS_MAP = "messagesIdsMap";
	private static final String KEY_USERS_MAP = "usersMap";
	private static final String KEY_UNSENT_MESSAGES_MAP = "unsentMessages";
	private static final String KEY_PERMISSIONS_MAP = "permissions";
	private static final String KEY_SURVEYS_MAP = "surveys";
	private static final String KEY_FILE_MESSAGE_IDS_MAP = "fileMessagesIdsMap";
	private static final String KEY_FIRST_MESSAGE_IDS_MAP = "firstMessagesIdsMap";
	
	/**
	 * One mapper serves every read and write. Integer map keys are written as JSON strings and
	 * come back as Integer only because the reads pass a TypeReference.
	 */
	private static ObjectMapper mapper;
	
	/**
	 * Set in init. clearCaches deletes image files from this directory.
	 */
	private static File cacheDir;
	
    private static SharedPreferences sharedPreferences;
	
	/**
	 * Obtained at the end of init and used only by clearCaches to empty the Message and Survey
	 * tables.
	 */
	private static DatabaseHelper databaseHelper;
	
	private static String regId;
	private static String loginEmail;
	private static String accessToken;
	private static boolean amIConfirmed;
	private static EAM eam;
	private static String tosUrl;
	private static User signUpDetails;
	
	private static User me;
	private static Board board;
	
	@SuppressLint("UseSparseArrays")
	private static Map<Integer, Contaxt> contaxtMap;
	/**
	 * Kept only in memory: init never loads it, no save method writes it and clearCaches leaves it
	 * alone, so it starts empty in each process.
	 */
	@SuppressLint("UseSparseArrays")
	private static Map<Integer, Integer> loadingContaxtMap;
	/**
	 * Starts as a new Settings rather than null. After clearCaches calls setSettings(null),
	 * getSettings returns null until a new value is set.
	 */
	private static Settings settings;
	
	@SuppressLint("UseSparseArrays")
	private static Map<Integer, Integer> contaxtFragmentMap;
	@SuppressLint("UseSparseArrays")
	private static Map<Integer, Integer> contaxtAttachmentsTabMap;

	@SuppressLint("UseSparseArrays")
	private static Map<Integer, V2MessageIdsWrapper> messageIdsMap;
	@SuppressLint("UseSparseArrays")
	private static Map<Integer, User> usersMap;
	@SuppressLint("UseSparseArrays")
	private static Map<Integer, Message> unsentMessagesMap;
	@SuppressLint("UseSparseArrays")
	private static Map<Integer, PermissionList> permissionsMap;
	@SuppressLint("UseSparseArrays")
	private static Map<Integer, SurveysWrapper> surveysMap;
	
	@SuppressLint("UseSparseArrays")
	private static Map<Integer, V2MessageIdsWrapper> fileMessageIdsMap;
	
	@SuppressLint("UseSparseArrays")
	private static Map<Integer, Integer> firstMessageIdsMap;
	
	static {
		// These defaults make the getters return empty maps before init runs, or when nothing is
		// stored. init also passes them to readJson as the value to keep on a parse failure.
		mapper = new ObjectMapper();
		
		contaxtMap = new HashMap<Integer, Contaxt>();
		loadingContaxtMap = new HashMap<Integer, Integer>();
		settings = new Settings();
		contaxtFragmentMap = new HashMap<Integer, Integer>();
		contaxtAttachmentsTabMap = new HashMap<Integer, Integer>();
		messageIdsMap = new HashMap<Integer, V2MessageIdsWrapper>();
		usersMap = new HashMap<Integer, User>();
		unsentMessagesMap = new HashMap<Integer, Message>();
		permissionsMap = new HashMap<Integer, PermissionList>();
		surveysMap = new HashMap<Integer, SurveysWrapper>();
		fileMessageIdsMap = new HashMap<Integer, V2MessageIdsWrapper>();
		firstMessageIdsMap = new HashMap<Integer, Integer>();
	}
	
	public static void init(Context context) {
		// Each JSON entry is parsed on its own (readJson): a bad one keeps its default and the
		// entries after it still load.
		// retrieve cache directory
		cacheDir = context.getCacheDir();
		// Every key below lives in this one private preferences file, so a matching setter or save
		// method writes it back under the same key.
		sharedPreferences = context.getSharedPreferences("contaxt",Context.MODE_PRIVATE);
		
		// Plain strings and the boolean are read directly. A missing key gives null, or false for
		// amIConfirmed.
		regId = sharedPreferences.getString(KEY_REG_ID, null);
		
		accessToken = sharedPreferences.getString(KEY_ACCESS_TOKEN, null);
		amIConfirmed = sharedPreferences.getBoolean(KEY_AM_I_CONFIRMED, false);
		
		String meJson = sharedPreferences.getString(KEY_ME, null);
		if (meJson != null)
			me = readJson(meJson, User.class, me);
		
		String settingsJson = sharedPreferences.getString(KEY_SETTINGS, null);
		if (settingsJson!=null)
			settings = readJson(settingsJson, Settings.class, settings);
		
		loginEmail = sharedPreferences.getString(KEY_LOGIN_EMAIL, null);
		String eamJson = sharedPreferences.getString(KEY_EAM, null);
		if (eamJson != null)
			eam = readJson(eamJson, EAM.class, eam);
		tosUrl = sharedPreferences.getString(KEY_TOS_URL, null);
		
		// With nothing stored, the URL comes from the string resource. setTosUrl(null) removes the
		// key, so the next init falls back to the resource again.
		if (tosUrl == null)
			tosUrl = context.getResources().getString(R.string.url_terms);
		
		String signUpDetailsString = sharedPreferences.getString(KEY_SIGN_UP_DETAILS, null);
		if (signUpDetailsString != null)
			signUpDetails = readJson(signUpDetailsString, User.class, signUpDetails);
		
		String boardJson = sharedPreferences.getString(KEY_BOARD, null);
		if (boardJson != null)
			board = readJson(boardJson, Board.class, board);
		
		String contaxtsJson = sharedPreferences.getString(KEY_CONTAXT_MAP, null);
		if (contaxtsJson != null) {				
			// The TypeReference keeps the generic key type, so a stored {"7":{...}} loads with the
			// Integer key 7 instead of the string "7".
			contaxtMap = readJson(contaxtsJson, new TypeReference< Map<Integer, Contaxt> >(){}, contaxtMap);
		}
		
		String contaxtFragmentsJson = sharedPreferences.getString(KEY_CONTAXT_FRAGMENT_MAP, null);
		if(contaxtFragmentsJson != null)
			contaxtFragmentMap = readJson(contaxtFragmentsJson, new TypeReference<Map<Integer, Integer>>(){}, contaxtFragmentMap);
		
		String contaxtAttachmentsTabJson = sharedPreferences.getString(KEY_CONTAXT_ATTACHMENTS_TAB_MAP, null);
		if(contaxtAttachmentsTabJson != null)
			contaxtAttachmentsTabMap = readJson(contaxtAttachmentsTabJson, new TypeReference<Map<Integer, Integer>>(){}, contaxtAttachmentsTabMap);
		
		String messageIdsJson = sharedPreferences.getString(KEY_MESSAGE_IDS_MAP, null);
		if (messageIdsJson != null) {
			messageIdsMap = readJson(messageIdsJson, new TypeReference< Map<Integer, V2MessageIdsWrapper> >(){}, messageIdsMap);
		}
		
		String usersJson = sharedPreferences.getString(KEY_USERS_MAP, null);
		if (usersJson != null) {				
			usersMap = readJson(usersJson, new TypeReference< Map<Integer, User> >(){}, usersMap);
		}
		
		String unsentMessagesJson = sharedPreferences.getString(KEY_UNSENT_MESSAGES_MAP, null);
		if (unsentMessagesJson != null) {				
			unsentMessagesMap = readJson(unsentMessagesJson, new TypeReference< Map<Integer, Message> >(){}, unsentMessagesMap);
		}
		
		String permissionsJson = sharedPreferences.getString(KEY_PERMISSIONS_MAP, null);
		if (permissionsJson != null) {
			permissionsMap = readJson(permissionsJson, new TypeReference<Map<Integer, PermissionList>>(){}, permissionsMap);
		}
		
		String surveysJson = sharedPreferences.getString(KEY_SURVEYS_MAP, null);
		if (surveysJson != null) {
			surveysMap = readJson(surveysJson, new TypeReference<Map<Integer, SurveysWrapper>>(){}, surveysMap);
		}
		
		String fileMessageIdsJson = sharedPreferences.getString(KEY_FILE_MESSAGE_IDS_MAP, null);
		if (fileMessageIdsJson != null) {
			fileMessageIdsMap = readJson(
					fileMessageIdsJson, 
					new TypeReference<Map<Integer, V2MessageIdsWrapper>>(){},
					fileMessageIdsMap
			);
		}
		
		String firstMessageIdsJson = sharedPreferences.getString(KEY_FIRST_MESSAGE_IDS_MAP, null);
		if (firstMessageIdsJson != null) {
			firstMessageIdsMap = readJson(
					firstMessageIdsJson, 
					new TypeReference<Map<Integer, Integer>>(){},
					firstMessageIdsMap
			);
		}
		
		// Done last, after every preference is read. clearCaches depends on this helper.
		databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
	}
	
	/**
	 * Parses one stored JSON entry. One that cannot be parsed (for example after a model class
	 * changed) is reported and gives fallback, so the other entries still load.
	 */
	private static <T> T readJson(String json, Class<T> type, T fallback) {
		try {
			return mapper.readValue(json, type);
		} catch (IOException e) {
			e.printStackTrace();
			return fallback;
		}
	}
	
	/**
	 * Same as the Class overload, but it takes a TypeReference so generic map types, which a Class
	 * object cannot express, parse with their key and value types.
	 */
	private static <T> T readJson(String json, TypeReference<T> type, T fallback) {
		try {
			return mapper.readValue(json, type);
		} catch (IOException e) {
			e.printStackTrace();
			return fallback;
		}
	}
	
	/**
	 * A null value removes the key, so the next init reads null and keeps the default. commit
	 * writes to disk before it returns.
	 */
	private static void setPreferences(String key, String value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		if(value != null)
			editor.putString(key, value);
		else
			editor.remove(key);
		
		editor.commit();
	}
	
	/**
	 * A null value removes the key, so the next init reads false.
	 */
	private static void setPreferences(String key, Boolean value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		if(value != null)
			editor.putBoolean(key, value);
		else
			editor.remove(key);
		
		editor.commit();
	}
	
	/**
	 * Serializes the object to JSON. String arguments bind to the String overload at compile time,
	 * so plain strings are stored as they are, not as quoted JSON. If the object is null or
	 * serialization throws, json stays null and the key is removed.
	 */
	private static void setPreferences(String key, Object object) {
		String json = null;
		        
        try {
        	if (object != null)
        		json = mapper.writeValueAsString(object);
        } catch (JsonGenerationException e) {
        } catch (JsonMappingException e) {
        } catch (IOException e) {
        }
		
        setPreferences(key, json);
	}
	
	/**
	 * Each map is cleared in place and then saved. An empty map is stored as "{}", so the next
	 * init loads an empty map rather than falling back. regId, loginEmail and tosUrl are kept.
	 */
	public static void clearCaches() {
		setAccessToken(null);
		setAmIConfirmed(false);
		setBoard(null);
		setEam(null);
		setMe(null);
		setSettings(null);
		setSignUpDetails(null);
		
		getContaxtFragmentMap().clear();
		saveContaxtFragmentMap();
		
		getContaxtMap().clear();
		saveContaxtMap();
		
		getMessageIdsMap().clear();
		saveMessageIdsMap();
		
		getPermissionsMap().clear();
		savePermissionsMap();
		
		getUnsentMessagesMap().clear();
		saveUnsentMessagesMap();
		
		getUsersMap().clear();
		saveUsersMap();
		
		getSurveysMap().clear();
		saveSurveysMap();
		
		getFileMessageIdsMap().clear();
		saveFileMessageIdsMap();
		
		// A SQLException here is swallowed, so the image deletion below still runs.
		try {
			TableUtils.clearTable(databaseHelper.getConnectionSource(), Message.class);
			TableUtils.clearTable(databaseHelper.getConnectionSource(), Survey.class);
		} catch (SQLException e) {
		}
		
		// Only .jpg, .jpeg and .png files directly inside cacheDir are deleted. Other files and
		// subdirectories stay.
		String[] filenames = cacheDir.list();
		for (String cachedFilename : filenames) {
			if (cachedFilename.endsWith(".jpg") || cachedFilename.endsWith(".jpeg") || cachedFilename.endsWith(".png")) {
				File cachedFile = new File(cacheDir, cachedFilename);
				cachedFile.delete();
			}
		}
	}
	
	public static String getRegId() {
		return regId;
	}
	
	public static void setRegId(String regId) {
		DataController.regId = regId;
		setPreferences(KEY_REG_ID, regId);
	}
	
	public static String getLoginEmail() {
		return loginEmail;
	}
	
	public static void setLoginEmail(String loginEmail) {
		DataController.loginEmail = loginEmail;
		setPreferences(KEY_LOGIN_EMAIL, loginEmail);
	}
	
	public static String getAccessToken() {
		return accessToken;
	}
	
	/**
	 * Only a non-null token counts. amIConfirmed is not consulted.
	 */
	public static boolean isLoggedIn() {
		return (accessToken != null);
	}
	
	public static void setAccessToken(String accessToken) {
		DataController.accessToken = accessToken;
		setPreferences(KEY_ACCESS_TOKEN, accessToken);
	}
	
	public static User getMe() {
		return me;
	}
	
	public static void setMe(User me) {
		DataController.me = me;
		setPreferences(KEY_ME, me);
	}
	
	public static boolean amIConfirmed() {
		return amIConfirmed;
	}
	
	public static void setAmIConfirmed(Boolean amIConfirmed) {
		DataController.amIConfirmed = amIConfirmed;
		// The Boolean is stored both here and as a preference key that clearCaches resets to
		// false.
		setPreferences(KEY_AM_I_CONFIRMED, amIConfirmed);
	}
	
	public static Settings getSettings() {
		return settings;
	}
	
	public static void setSettings(Settings settings) {
		DataController.settings = settings;
		setPreferences(KEY_SETTINGS, settings);
	}
	
	/**
	 * Returns the live map. Changes reach storage only after saveContaxtMap, the same pattern as
	 * every other getter/save pair below.
	 */
	public static Map<Integer, Contaxt> getContaxtMap() {
		return contaxtMap;
	}
	
	public static void saveContaxtMap() {
		setPreferences(KEY_CONTAXT_MAP, contaxtMap);
	}
	
	public static Map<Integer, Integer> getLoadingContaxtMap() {
		return loadingContaxtMap;
	}
	
	public static Map<Integer, Integer> getContaxtFragmentMap() {
		return contaxtFragmentMap;
	}
	
	public static void saveContaxtFragmentMap(){
		setPreferences(KEY_CONTAXT_FRAGMENT_MAP, contaxtFragmentMap);
	}
	
	public static Map<Integer, Integer> getContaxtAttachmentsTabMap() {
		return contaxtAttachmentsTabMap;
	}
	
	public static void saveContaxtAttachmentsTabMap(){
		setPreferences(KEY_CONTAXT_ATTACHMENTS_TAB_MAP, contaxtAttachmentsTabMap);
	}
	
	public static Map<Integer, V2MessageIdsWrapper> getMessageIdsMap() {
		return messageIdsMap;
	}
	
	public static void saveMessageIdsMap() {
		setPreferences(KEY_MESSAGE_IDS_MAP, messageIdsMap);
	}
	
	public static Map<Integer, User> getUsersMap() {
		return usersMap;
	}
	
	public static void saveUsersMap() {
		setPreferences(KEY_USERS_MAP, usersMap);
	}
	
	public static Map<Integer, Message> getUnsentMessagesMap() {
		return unsentMessagesMap;
	}
	
	public static void saveUnsentMessagesMap() {
		setPreferences(KEY_UNSENT_MESSAGES_MAP, unsentMessagesMap);
	}
	
	/**
	 * For example, contaxtId 42 gives "[UploadPostRequest: 42]".
	 */
	public static String getUploadPostRequestCacheKey(int contaxtId) {
		return "[UploadPostRequest: " + contaxtId + "]";
	}
	
	public static Map<Integer, PermissionList> getPermissionsMap() {
		return permissionsMap;
	}
	
	public static void savePermissionsMap() {
		setPreferences(KEY_PERMISSIONS_MAP, permissionsMap);
	}
	
	public static Map<Integer, SurveysWrapper> getSurveysMap() {
		return surveysMap;
	}
	
	public static void saveSurveysMap() {
		setPreferences(KEY_SURVEYS_MAP, surveysMap);
	}
	
	public static Map<Integer, V2MessageIdsWrapper> getFileMessageIdsMap() {
		return fileMessageIdsMap;
	}
	
	public static void saveFileMessageIdsMap() {
		setPreferences(KEY_FILE_MESSAGE_IDS_MAP, fileMessageIdsMap);
	}
	
	public static Map<Integer, Integer> getFirstMessageIdsMap() {
		return firstMessageIdsMap;
	}
	
	public static void saveFirstMessageIdsMap() {
		setPreferences(KEY_FIRST_MESSAGE_IDS_MAP, firstMessageIdsMap);
	}
	
	public static EAM getEam() {
		return eam;
	}

	public static void setEam(EAM eam) {
		DataController.eam = eam;
		setPreferences(KEY_EAM, eam);
	}
	
	public static String getTosUrl() {
		return tosUrl;
	}

	public static void setTosUrl(String tosUrl) {
		DataController.tosUrl = tosUrl;
		setPreferences(KEY_TOS_URL, tosUrl);
	}
	
	public static User getSignUpDetails() {
		return signUpDetails;
	}

	public static void setSignUpDetails(User signUpDetails) {
		DataController.signUpDetails = signUpDetails;
		setPreferences(KEY_SIGN_UP_DETAILS, signUpDetails);
	}
	
	public static Board getBoard() {
		return board;
	}
	
	public static void setBoard(Board board) {
		DataController.board = board;
		setPreferences(KEY_BOARD, board);
	}

}
