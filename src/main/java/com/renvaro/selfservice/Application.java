/*
 * Runs the app-wide startup and shared state for a self-service forms client. onCreate configures
 * authentication, form management, script evaluators and task storage on the main thread, then
 * hands the rest to a background thread. That thread installs SSL trust, revives stored
 * credentials, binds the reference-update and task-queue services, deploys bundled assets and
 * prepares directories. It then polls until the reference-update service has connected, creates
 * the notification handlers and fires the ready event to listeners registered through
 * registerApplicationReadyListener or showDialogUntilReady. Credential changes rewrite the locally
 * stored user properties and, for valid credentials, sync reference data, fetch server settings
 * and start notification monitoring; inactivity checks, crash log upload and the static accessors
 * read the same shared state.
 */
package com.renvaro.selfservice;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.CredentialsState;
import com.renvaro.business.CredentialsStateChangedListener;
import com.renvaro.business.FormManager;
import com.renvaro.business.INotificationSubscriber;
import com.renvaro.business.InvalidServiceConfigurationFileException;
import com.renvaro.business.NotificationMonitor;
import com.renvaro.business.RemoteConnectionState;
import com.renvaro.business.ServiceLocator;
import com.renvaro.business.UserPropertiesChangedListener;
import com.renvaro.business.UserPropertyCollection;
import com.renvaro.business.auth.AuthenticationConfiguration;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.business.comms.CommsScheduler;
import com.renvaro.business.comms.GetOutstandingNotificationsCommsRequest;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.business.config.DiscoveryServiceConfiguration;
import com.renvaro.business.referenceupdate.ReferenceUpdateService;
import com.renvaro.business.referenceupdate.ReferenceUpdateServiceBinding;
import com.renvaro.business.taskqueue.TaskQueueService;
import com.renvaro.business.taskqueue.TaskQueueServiceBinding;
import com.renvaro.business.tasks.TaskEventManager;
import com.renvaro.business.tasks.TaskManager;
import com.renvaro.common.DataEventObject;
import com.renvaro.common.GZip;
import com.renvaro.common.ServiceConnection;
import com.renvaro.common.WildcardFileFilter;
import com.renvaro.exceptions.CouldNotCreateDirectoryStructureException;
import com.renvaro.forms.booleanevaluator.BooleanEvaluatorFactory;
import com.renvaro.forms.formula.FormulaRunner;
import com.renvaro.forms.javascript.ITaskEnvironmentProvider;
import com.renvaro.forms.javascript.IUserInfoProvider;
import com.renvaro.forms.javascript.IUserPropertiesProvider;
import com.renvaro.forms.javascript.JavascriptAppContext;
import com.renvaro.forms.javascript.JavascriptEvaluator;
import com.renvaro.forms.taskstorage.XmlTaskStorage;
import com.renvaro.selfservice.refdata.BundledResourceDeployment;
import com.renvaro.selfservice.refdata.ReferenceUpdateHandler;
import com.renvaro.selfservice.refdata.SelfServiceRefDataFileFilter;
import com.renvaro.selfservice.tasks.WorkingTaskWithDataFactory;
import com.renvaro.services.FaultException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.SecurityTokenExpiredException;
import com.renvaro.services.ServiceCallFailedException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.SslTrustInitialisationException;
import com.renvaro.services.X509Utility;
import com.renvaro.services.discovery.DiscoveryServiceClient;
import com.renvaro.services.identity.IdentityServiceClient;
import com.renvaro.services.identity.NameValuePair;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.logging.LoggingServiceClient;
import com.renvaro.services.notification.NotificationDetails;
import com.renvaro.services.notification.NotificationInfo;
import com.renvaro.utilities.EventLog;
import com.renvaro.utilities.ResourceFileManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.sourceforge.jeval.BooleanExpressionEvaluator;

/**
 * Acts as the process-wide uncaught exception handler, the listener for both service connections,
 * and the listener for user-property and credential-state changes, so most callbacks in this class
 * arrive from those sources rather than from activities.
 */
public class Application extends ApplicationBase implements Thread.UncaughtExceptionHandler, ServiceConnection.ServiceConnectionStatusChangeListener, UserPropertiesChangedListener, CredentialsStateChangedListener {

	//#region Settings constants
	public static final String SETTING_NAME_LAST_SILENCE = "LastLackOfActivities";
	//#endregion
	
	private static final String TAG = "Application";
	
    /**
     * Polling interval in milliseconds for both loops that wait on refUpdateServiceInitResult.
     */
    private static final int MINI_WAIT = 200;
    /**
     * Guards waitUntilReadyDialog between its creation on the UI thread and its dismissal from the
     * ready callback.
     */
    private static final Object WAIT_UNTIL_READY_DLG_SYNC_LOCK = new Object();
	/**
	 * Shared by every instance and static method: loading messages go out through it, and
	 * applicationIsReady at the end of background initialisation fires the registered listeners.
	 */
	private static final ApplicationReadyEventSupport READY_SUPPORT = new ApplicationReadyEventSupport();
	/**
	 * Set to true only as the last step before the ready event fires; once true, new ready
	 * listeners run at once instead of being registered.
	 */
	private static boolean appInitialised = false;
	
	private JavascriptEvaluator jsEvaluator;
	private BooleanExpressionEvaluator booleanEvaluator;
	private TaskManager taskManager;
	/**
	 * The handler that was the default before this class installed itself; uncaughtException
	 * forwards to it after logging.
	 */
	private Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;
	/**
	 * Cached lazily by getDataDirectory(); stays null until the application context has been
	 * captured.
	 */
	private static File dataDir;
    /**
     * Serialises every read and write of the "userdetails" preferences. Java monitors are
     * reentrant, so getProperty calling getProperties and onUserPropertiesChanged calling
     * clearProperties under this lock do not deadlock.
     */
    private final Object appPropertiesSyncLock = new Object();
    private static ServiceConnection<ReferenceUpdateServiceBinding> refUpdateConnection;
    private static ServiceConnection<TaskQueueServiceBinding> taskQueueConnection;
    private static ReferenceUpdateService refUpdateService;
    /**
     * Volatile because one thread sets it and other threads poll it in sleep loops; it is set only
     * after refUpdateService has been assigned and configured.
     */
    private static volatile boolean refUpdateServiceInitResult;
	private static NotificationMonitor notificationMonitor;
	/**
	 * A plain HashSet, iterated on whatever thread reports a user-property change.
	 */
	private Set<ApplicationUserPropertiesListener> appUserPropsListeners = new HashSet<ApplicationUserPropertiesListener>();

    ProgressDialog waitUntilReadyDialog = null;
	/**
	 * Assigned from the background initialisation thread, so getContext() returns null until that
	 * thread has started.
	 */
	private static Context context;
	
    @Override
    public void onCreate() {
        super.onCreate();

        EventLog.addLogEntry(TAG, LogSeverity.StartUp, "*** 1st Touch Self Service for Android has started, package name " + getPackageName() + " ***");

        try {
            // The version lookup is for the startup log only; if the package can't be found the
            // log says the version is unknown and startup continues.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            EventLog.addLogEntry(TAG, LogSeverity.StartUp, "*** App version: " + version+ "***");
        } catch (PackageManager.NameNotFoundException e) {
            EventLog.addLogEntry(TAG, LogSeverity.StartUp, "*** App version: unknown? ***");
        }

        
        // NotificationChannel exists only from Android O, so older versions skip channel creation.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String name = getString(R.string.app_name) + " Notifications";
            int importance = 4;
            NotificationChannel mChannel = new NotificationChannel("firsttouch_channel", name, importance);
            mChannel.setLightColor(Color.WHITE);
            mChannel.setVibrationPattern(new long[]{1000, 1000, 1000, 1000, 1000});
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    
            ((NotificationManager) ApplicationBase.getGlobalContext().getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(mChannel);
        }
        
        // Let's setup authentication
        NewAuthenticator.createInstance(new AuthenticationConfiguration() {
            
            @Override
            public Class<?> getAuthenticationActivity() {
                // LoginActivity is the screen the authenticator uses to collect credentials.
                return LoginActivity.class;
            }

            @Override
            public String getAccountTypeName() {
                return getResources().getString(R.string.account_type);
            }

            @Override
            public Class<?> getClientManagementErrorActivity() {
                // Returns null, so no client-management error screen is configured.
                return null;
            }

            @Override
            public boolean isAnonymousTasksAllowed() {
                // Returning true lets tasks run without a signed-in user, which fits starting with
                // no credentials.
                return true;
            }
        });

        FormManager.createInstance(new FormManagementConfigNative());
        // The file extension and the two permission-exempt forms are set before initialise() runs,
        // while FormManager is being configured.
        FormManager.getInstance().setFormDefinitionFileExtension(".form");
        FormManager.getInstance().addPermissionsExemptForm(getString(R.string.registration_form));
        FormManager.getInstance().addPermissionsExemptForm(getString(R.string.forgot_password_form));
        FormManager.getInstance().initialise();
        
        // All three providers are anonymous classes below that read live values from this
        // Application, so scripts always see the current user and stored properties.
        JavascriptAppContext appContext = new JavascriptAppContext(
            this, createPropertiesProvider(), createUserInfoProvider(), createTaskEnvironmentProvider());
        jsEvaluator = new JavascriptEvaluator(appContext);
        booleanEvaluator = new BooleanExpressionEvaluator();
        
        // Sets the static storage handler and task factory before the background thread or the
        // task-queue service can create a TaskManager.
        configureTaskManagement();
        
        NewUserCredentials.registerUserPropertiesChangedListener(this);
        
        // Inject the discovery endpoint URL from the string resources
        String URL = getString(R.string.discovery_service_url);
        
        // A bad configuration is only printed; startup carries on without the discovery URL in
        // place.
        try {
	        // This sets the app into the Environment section
        	DiscoveryServiceConfiguration.setDiscoveryServiceURLDirectly("Environment", URL);
		} catch (InvalidServiceConfigurationFileException e) {
			e.printStackTrace();
		}
        
        // Will allow for not having credentials on start - which should be quite normally possible in Self Service
        EventLog.addLogEntry(TAG, LogSeverity.Trace, "Turning on ignore no credentials on start");
        RemoteConnectionState.getInstance().setIgnoreNoCredentials(true);
        
        // Gives ConfigSettings a translator for settings that come from the server, which
        // onCredentialsStateChanged later fetches.
        ConfigSettings.getInstance().setServerSettingsTranslator(new SettingsTranslator(this));
        
        NewAuthenticator.getInstance().registerCredentialsStateChangedListener(this);
        
        NewUserCredentials.registerUserPropertiesChangedListener(this);

        // Runs the rest of startup off the main thread, so onCreate returns before the app is
        // ready; callers must wait for the ready event.
        completeInitialisationInBackground();
    }
    
    private void createServiceBindings() {
    	EventLog.addLogEntry(TAG, LogSeverity.Trace, "Binding to internal services.");
    	
        // If we're on ICS or newer, then also bind above the client
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? (Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT) : Context.BIND_AUTO_CREATE;
        
        // Each connection is given this Application as its status listener, so connection changes
        // reach onServiceConnectionStatusChanged; both are kept in static fields so the callback
        // can match its source by identity.
        refUpdateConnection = new ServiceConnection<ReferenceUpdateServiceBinding>(this);
        bindService(new Intent(this, ReferenceUpdateService.class), refUpdateConnection, flags);
        taskQueueConnection = new ServiceConnection<TaskQueueServiceBinding>(this);
        bindService(new Intent(this, TaskQueueService.class), taskQueueConnection, flags);
    }
    
    @Override
    public void onServiceConnectionStatusChanged(
    		DataEventObject<ServiceConnection.ServiceConnectionStatus> dataEventObject) {
    	// The source is compared by reference with the two static connections; any other source or
    	// status is ignored.
    	Object source = dataEventObject.getSource();
        ServiceConnection.ServiceConnectionStatus status = dataEventObject.getData();
        
        if (source == refUpdateConnection && status == ServiceConnection.ServiceConnectionStatus.Connected) {
        	// The service setup runs on its own thread. The flag is set last, so anyone polling it
        	// sees true only after FormManager has been told about the service and the file filter
        	// has been added.
        	new Thread("RefDataUpdateInitiator") {
        		@Override
        		public void run() {
                	EventLog.addLogEntry(TAG, LogSeverity.Trace, "Launching ref data update request on thread " + Thread.currentThread().getId());
                    refUpdateService = refUpdateConnection.getBinder().getService();
                    FormManager.getInstance().onReferenceUpdateServiceReady(refUpdateService);
                    refUpdateService.addReferenceUpdateFileFilter(new SelfServiceRefDataFileFilter());
            		refUpdateServiceInitResult = true;
        		}
        	}.start();
        } else if (source == taskQueueConnection && status == ServiceConnection.ServiceConnectionStatus.Connected) {
        	// The screens work on the task queue service's tasks, so its updates and their edits are the same objects.
        	taskManager = taskQueueConnection.getBinder().getService().getTaskManager();
        }
    }
    
    private void completeInitialisationInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // From here on, getContext() and getDataDirectory() can return values.
                context = Application.this.getApplicationContext();
                
                try {
                	// Not automatically called, due to deps on being done later.
                	EventLog.addLogEntry(LogSeverity.Information, "*** Initialising Trust Manager ***");
            		// Trust setup runs before any network call made later in this thread; on
            		// failure startup continues and the error is logged.
            		X509Utility.initialiseTrustManager(Application.this.getApplicationContext());
				} catch (SslTrustInitialisationException e) {
					EventLog.logException(LogSeverity.Error, e, "*** Unable to initialise the SSL trust manager - communications will rely on CA certificates installed on the device only ***");
				}

            	String message = getResources().getString(R.string.login_logging_in);
            	// Tells ready listeners startup is under way, using the logging-in text resource.
            	READY_SUPPORT.applicationLoadingStateChange(message);
                
                // Not automatically called, due to deps on being done later.
                NewAuthenticator.getInstance().reviveCredentialsFromStorage();
                
        		TaskEventManager.Instance.setTaskQuarantinedMessage(getString(R.string.task_quarantined));
                
                // Binding only starts the connections; the services arrive later through
                // onServiceConnectionStatusChanged, which is why the wait loop below is needed.
                createServiceBindings();
                
                // The evaluators built in onCreate are published to their global holders here, on
                // the background thread.
                FormulaRunner.createInstance(jsEvaluator);
                BooleanEvaluatorFactory.setInstance(booleanEvaluator);
                
        		TaskEventManager.Instance.setTaskQuarantinedMessage(
        				getString(R.string.task_quarantined));

                // Quarantined events are retried only when at least one exists.
                if (TaskEventManager.Instance.getQuarantinedEventCount() > 0){
                	TaskEventManager.Instance.retryQuarantinedEvents();
                }
                
                EventLog.addLogEntry(LogSeverity.Information, "*** completeInitialisationInBackground: log 100 ***");
                
                // Check for and deploy bundled assets if required
                BundledResourceDeployment resourceDeployer = new BundledResourceDeployment(Application.this, READY_SUPPORT);
                // Deployment gets READY_SUPPORT so it can report its own loading progress to the
                // same listeners.
                resourceDeployer.deployBundledAssetsIfRequired();
                
                try {
                	// If any directory can't be created, the remaining steps in this block
                	// (resource list refresh and event loading) are skipped; startup still goes on
                	// to the ready event.
                	TaskManager.ensureDirectories();
                	// A TaskManager is created here only if the task-queue service has not already
                	// supplied one.
                	if (taskManager == null) {
                		taskManager = new TaskManager();
                	}
                	
                	ResourceFileManager.ensureDirectories();
                	ResourceFileManager.refreshResourceFileList();
                	
                	TaskEventManager.Instance.ensureDirectories();
                	TaskEventManager.Instance.loadEvents();
                }
                catch (CouldNotCreateDirectoryStructureException e) {
                	EventLog.logException(LogSeverity.Error, e, "*** Unable to create TaskManager directories ***");
                }
                
                EventLog.addLogEntry(LogSeverity.Information, "*** completeInitialisationInBackground: log 200 ***");
                
                // Delete any .java files from the resource directory
                WildcardFileFilter filter = new WildcardFileFilter("*.java");
                // listFiles returns null when the directory is missing or can't be read, so the
                // loop falls back to an empty array and deletes nothing.
                File[] files = ResourceFileManager.getResourceDirectory().listFiles(filter);
                for (File file : files != null ? files : new File[0]) {
                	file.delete();
                }
                
                Application.this.prepareImages();
                
                // The default handler is replaced only this late in startup; exceptions before
                // this point go to the previous handler.
                defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler(Application.this);
                
                boolean preparationNotified = false;                
                // Sleeps in 200 ms steps until the reference-update thread sets the flag. The
                // starting-service message is sent once, on the first pass, and not at all if the
                // service is already ready.
                while (!refUpdateServiceInitResult) {
                	if (!preparationNotified) {
                    	String serviceMessage = getResources().getString(R.string.starting_service);
                    	READY_SUPPORT.applicationLoadingStateChange(serviceMessage);
                    	preparationNotified = true;
                	}
                	
                	try {
						Thread.sleep(MINI_WAIT);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                }
                
                // The notification handlers are created only after the reference-update service is
                // ready, and before the app is marked ready.
                com.renvaro.business.NotificationManager.createInstance();
                ReferenceUpdateHandler.create();
                UserPropertiesNotificationHandler.create();
                LogRequestNotificationHandler.create();
                MessagesNotificationHandler.create();

                // The flag is set before the event fires, so a listener that registers during the
                // event is called at once rather than queued.
                appInitialised = true;
                READY_SUPPORT.applicationIsReady();
            }
        }).start();
    }
    
    /**
     * Get the file object pointing to the current app's main data directory.
     * This typically maps to the folder /data/data/<package_name>/.  This folder contains all
     * sub-folders created by the app (such as the app's preference XML file).
     * @return the data directory, or null if the application context is not yet available
     */
    public static File getDataDirectory() {
    	// Computed on first call once the context exists; before that, every call returns null and
    	// nothing is cached.
    	if (dataDir == null && context != null) {
    		dataDir = getDataDirectory(context);
    	}
    	return dataDir;
    }
    
    private static File getDataDirectory(Context context) {
    	File appDataDir;
    	try {
    		// Uses the package's recorded data directory; if the package lookup fails, the parent
    		// of getFilesDir() is used instead.
    		appDataDir = new File(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.dataDir);
    	}
    	catch (PackageManager.NameNotFoundException e) {
    		appDataDir = context.getFilesDir().getParentFile();
    	}
    	return appDataDir;
    }
    
    public void saveUsername(String user) {
    	// Stored in ConfigSettings under "LastUserName", which getUsername() and getPassword()
    	// read back.
    	ConfigSettings.getInstance().setValueString("LastUserName", user);
    	// The task list is refreshed only when a TaskManager exists; before initialisation creates
    	// one, only the name is saved.
    	if (getTaskManager() != null) {
    		getTaskManager().refreshTaskList();
    	}
    }
    
    public void clearSavedUser() {
    	// When called on the UI thread, repeat the call on a background thread
    	if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
    		new Thread() {
    			@Override
    			public void run() {
    				clearSavedUser();
    			}
    		}.start();
    		return;
    	}
    	
    	// Credentials are cleared before the stored properties.
    	NewAuthenticator.getInstance().clearCurrentCredentials();
    	clearProperties();
    }
    
    public String getUsername() {
        return ConfigSettings.getInstance().getValueString("LastUserName");
    }

    public String getPassword() {
    	// With no saved username, null is returned without asking the authenticator.
    	if (getUsername() == null) return null;
        return NewAuthenticator.getInstance().getSavedPassword(getUsername());
    }
    
    /**
     * Stores a count plus indexed entries: for properties "name" and "email" it writes
     * propertiesCount=2, property0Name="name", property0Value, property1Name="email",
     * property1Value. Readers use only indexes below the count, so entries left at higher indexes
     * by an earlier, longer save are never read.
     */
    public void saveProperties(UserPropertyCollection p) {
        synchronized (appPropertiesSyncLock) {
            SharedPreferences.Editor e = this.getSharedPreferences("userdetails", Context.MODE_PRIVATE).edit();
            List<String> propertyNames = p.getPropertyNames();
            int counter = 0;
            e.putInt("propertiesCount", propertyNames.size());
            for (String propertyName : propertyNames) {
                e.putString("property" + counter + "Name", propertyName);
                e.putString("property" + counter + "Value", p.getUserProperty(propertyName));
                counter++;
            }

            // commit() writes synchronously, so the values are on disk once the lock is released.
            e.commit();
        }
    }
    
    public void clearProperties() {
        synchronized (appPropertiesSyncLock) {
            SharedPreferences original = this.getSharedPreferences("userdetails", Context.MODE_PRIVATE);
            SharedPreferences.Editor e = original.edit();

            // Entries are overwritten with empty strings rather than removed; setting the count to
            // 0 is what makes getProperties() return an empty list.
            int propertiesCount = original.getInt("propertiesCount", 0);
            e.putInt("propertiesCount", 0);

            for (int loop = 0; loop < propertiesCount; loop++) {
                e.putString("property" + loop + "Name", "");
                e.putString("property" + loop + "Value", "");
            }

            e.commit();
        }
    }
    
    public List<NameValuePair> getProperties() {
        synchronized (appPropertiesSyncLock) {
            SharedPreferences sp = this.getSharedPreferences("userdetails", Context.MODE_PRIVATE);
            List<NameValuePair> results = new ArrayList<NameValuePair>();

            // A missing count gives 0 and so an empty list; a missing name or value reads as an
            // empty string.
            int propertiesCount = sp.getInt("propertiesCount", 0);
            Log.i(TAG, "Properties fetched: there are " + propertiesCount);

            for (int loop = 0; loop < propertiesCount; loop++) {
                NameValuePair nvp = new NameValuePair();
                nvp.setName(sp.getString("property" + loop + "Name", ""));
                nvp.setValue(sp.getString("property" + loop + "Value", ""));

                results.add(nvp);
            }

            return results;
        }
    }
    
    public String getProperty(String name) {
        synchronized (appPropertiesSyncLock) {
            // Linear scan of a freshly read list; the first pair whose name equals the argument
            // wins, and null is returned when none matches.
            for (NameValuePair pair : getProperties()) {
                if (pair.getName() != null) {
                    if (pair.getName().equals(name))
                        return pair.getValue();
                }
            }

            return null;
        }
    }
    
    @Override
    public void uncaughtException(Thread t, Throwable e) {
    	// getMessage() may be null, in which case string concatenation starts the text with
    	// "null"; each stack frame is then appended after " at ".
    	String error = e.getMessage();		
    	StackTraceElement[] stackTraceElements = e.getStackTrace();
    	for (StackTraceElement currentStackTraceElement : stackTraceElements) {
    		error += " at " + currentStackTraceElement.toString();
    	}
    	    	
    	EventLog.logException(LogSeverity.Error, e, this.getString(R.string.unhandled_exception) + "  " + error);
    	    	
    	// The upload is only queued on an executor; control then passes straight to the previous
    	// default handler.
    	uploadLogs();
    	defaultUncaughtExceptionHandler.uncaughtException(t, e);
    }
    
    public void uploadLogs() {
    	// Archives the current log first. The upload then sends the newest archived log file gzipped.
    	EventLog.archiveLog();
    	
    	// A single-thread executor is created per upload; shutdown() right after submitting lets
    	// the queued task finish and then ends the thread.
    	ExecutorService executor = Executors.newSingleThreadExecutor();
    	executor.execute(new Runnable() {

			@Override
			public void run() {
                ByteArrayOutputStream data = null;
                try {
                    // The logging service address is resolved through the discovery service on
                    // every upload.
                    DiscoveryServiceClient dClient = new DiscoveryServiceClient(new URL(getString(R.string.discovery_service_url)), false);
                    URL serviceAddress = new URL(dClient.getServiceAddress("Logging"));

                    NewUserCredentials cred = NewAuthenticator.getInstance().getCurrentCredentials();
                    // If there are no current credentials, cred is null and the resulting
                    // exception is caught by the Throwable handler below and logged.
                    LoggingServiceClient client = new LoggingServiceClient(serviceAddress, false, cred.getUserName(), cred.getPassToken());

                    // An empty archive list throws here, which is also caught and logged, so
                    // nothing is sent.
                    data = GZip.compressFile(EventLog.getArchivedLogFiles().get(0));
                    client.addMobileLogData("1stTouchSelfService", "1stTouchSelfService", data.toByteArray());
                } catch (Throwable e) {
                    EventLog.logException(LogSeverity.Error, e);
                } finally {
                    if (data != null) {
                        try {
                            data.close();
                        } catch (IOException e) {
                        }
                    }
                }
			}    		
    	});
    	executor.shutdown();
    }
    
    public static Context getContext() {
        return context;
    }
    
    public JavascriptEvaluator getJavascriptEvaluator() {
        return jsEvaluator;
    }
    
    public TaskManager getTaskManager() {
        return taskManager;
    }
    
	public IdentityServiceClient getIdentityServiceClient(String user, String password) throws MalformedURLException, SecurityTokenExpiredException, FaultException, ServiceCallFailedException, ServiceFaultException, InvalidResultException, IOException {
        // Resolves the identity service through discovery on each call, on the caller's thread,
        // and authenticates with the given user and password.
        DiscoveryServiceClient client = new DiscoveryServiceClient(new URL(getString(R.string.discovery_service_url)), false);
        URL serviceAddress = new URL(client.getServiceAddress("Identity"));
        return new IdentityServiceClient(serviceAddress, false, user, password);		
	}

	
	public static void registerApplicationReadyListener(ApplicationReadyListener listener) {
		// Once startup has finished, the listener runs immediately on the calling thread; before
		// that it is queued in READY_SUPPORT until applicationIsReady fires.
		if (appInitialised) {
			listener.onApplicationReady();
		}
		else {
			READY_SUPPORT.registerListener(listener);
		}
	}
	
	public static void unregisterApplicationReadyListener(ApplicationReadyListener listener) {
		READY_SUPPORT.unregisterListener(listener);
	}

    private IUserInfoProvider createUserInfoProvider() {
        return new IUserInfoProvider() {
            @Override
            public String getUserName() {
                return getUsername();
            }

            @Override
            public String getUserDisplayName() {
                // The display name is the stored user property called "name", so it is null when
                // no such property has been saved.
                return getProperty("name");
            }
            
        };
    }
    
    private IUserPropertiesProvider createPropertiesProvider() {
        return new IUserPropertiesProvider() {
            @Override
            public String getProperty(String name) {
                // Qualified with Application.this so the call reaches the outer class's lookup and
                // not this provider's own method of the same name.
                return Application.this.getProperty(name);
            }
        };
    }
    
    private ITaskEnvironmentProvider createTaskEnvironmentProvider() {
    	return new ITaskEnvironmentProvider() {

			@Override
			public String getApplicationName() {
				return getString(R.string.app_name);
			}

			@Override
			public String getApplicationVersion() {
                try {
					// Returns the package's version name, or an empty string after logging a
					// warning if the lookup fails.
					return getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;					
				} catch (PackageManager.NameNotFoundException e) {
					EventLog.logException(LogSeverity.Warning, e, "Unable to retrieve application version.");
					return "";
				}
			}

			@Override
			public String getDeviceName() {
				return Build.MODEL;
			}

			@Override
			public String getOsName() {
				return "Android";
			}

			@Override
			public String getOsVersion() {
				return android.os.Build.VERSION.RELEASE;
			}

			@Override
			public String getPackageName() {
				return getApplicationContext().getPackageName();
			}

			@Override
			public String getEnvironmentName() {
				// The environment name comes from ServiceLocator.
				return ServiceLocator.Instance.getEnvironment();
			}

			@Override
			public int isSupported(String feature) {
				// Feature names match case-insensitively and the result is 1 or 0. For example
				// "camera" gives 1 only if the device reports FEATURE_CAMERA, and any unlisted
				// name such as "Bluetooth" gives 0.
				if (feature.equalsIgnoreCase("Phone")) {
					// A phone counts as supported when the telephony service reports a phone type
					// other than PHONE_TYPE_NONE.
					if (((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
						return 1;
					}
				}
				else if (feature.equalsIgnoreCase("Navigation")) {
					if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION)) {
						return 1;
					}
				}
				else if (feature.equalsIgnoreCase("Camera")) {
					if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
						return 1;
					}
				}
				
				return 0;
			}
    		
    	};
    }
    
    public static ReferenceUpdateService getReferenceUpdate() {
    	return refUpdateService;
    }

	
	/**
	 * Called when the current user's properties change
	 */
	@Override
	public void onUserPropertiesChanged(UserPropertyCollection p) {
		// Clearing and saving happen under the same lock, so a concurrent reader sees either the
		// old set or the new one; a null collection leaves the store empty.
		synchronized (appPropertiesSyncLock) {
			Log.i(TAG, "Properties received from auth piece");
	        // Clear and then save
	        clearProperties();
			
			if (p != null) {
				saveProperties(p);
			}            
		}
        
        // Listeners are notified after the lock is released, on the thread that reported the
        // change.
        for (ApplicationUserPropertiesListener listener : appUserPropsListeners) {
        	listener.onApplicationUserPropertiesChanged();
        }
	}
	
	public void registerAppUserPropertiesListener(ApplicationUserPropertiesListener listener) {
		appUserPropsListeners.add(listener);
	}
	
	public void unregisterAppUserPropertiesListener(ApplicationUserPropertiesListener listener) {
		appUserPropsListeners.remove(listener);
	}
    
	@Override
	public void onCredentialsStateChanged(CredentialsState newState) {
		NewUserCredentials cred = NewAuthenticator.getInstance().getCurrentCredentials();

		// Stored properties are rewritten on every state change; when there are no current
		// credentials they are cleared.
		onUserPropertiesChanged((cred == null) ? null : cred.getUserProperties());

		// Only valid credentials start the sync sequence; any other state stops a monitor that was
		// already created.
		if ((cred != null) && (newState == CredentialsState.Valid)) {
			saveUsername(cred.getUserName());
			
			// Blocks the calling thread in 200 ms steps until the reference-update service is set
			// up, so refUpdateService is non-null by the time it is used below.
			while (!refUpdateServiceInitResult) {
	        	try {
					Thread.sleep(MINI_WAIT);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			refUpdateService.synchroniseReferenceData();
			
			// Server settings are fetched after reference data is synchronised, and the
			// notification monitor starts after both.
			ConfigSettings.getInstance().getSettingsFromServer();
			
			startNotificationMonitor();
		}
		else if (notificationMonitor != null) {
			notificationMonitor.stopMonitoring();
		}
	}
	
	public boolean isApplicationReady() {
		return appInitialised;
	}
	
	public void showDialogUntilReady(final Activity caller, final Runnable onCompletion) {
		caller.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Runs on the UI thread. If startup is already done, the completion runs straight
				// away and no dialog is shown.
				if (appInitialised) {
					onCompletion.run();
					return;
				}
				
				synchronized (WAIT_UNTIL_READY_DLG_SYNC_LOCK) {
					// Any dialog from an earlier call is dismissed first, so at most one is
					// visible. Earlier callers' listeners stay registered: the first to fire
					// dismisses the current dialog and clears the field, and every completion
					// still runs.
					if (waitUntilReadyDialog != null) {
						waitUntilReadyDialog.dismiss();
						waitUntilReadyDialog = null;
					}
					waitUntilReadyDialog = new ProgressDialog(caller);
					// Not cancelable, so the user can't dismiss it before the app is ready.
					waitUntilReadyDialog.setCancelable(false);
					String message = getString(R.string.app_loading);
					waitUntilReadyDialog.setMessage(message);
					waitUntilReadyDialog.show();
				}
				
				registerApplicationReadyListener(new ApplicationReadyListener() {
					
					@Override
					public void onApplicationReady() {
						synchronized (WAIT_UNTIL_READY_DLG_SYNC_LOCK) {
							if (waitUntilReadyDialog != null) {
								waitUntilReadyDialog.dismiss();
								waitUntilReadyDialog = null;
							}
						}
						
						// The completion is posted to the UI thread because the ready event can
						// arrive on the background initialisation thread.
						caller.runOnUiThread(new Runnable() { public void run() { onCompletion.run(); } });
					}

					@Override
					public void onApplicationPreparationStateChange(
							String state) {
						
					}
					
				});
				
			}
		});
	}
    
    /**
     * Returns the application's drawable resources class.
     * 
     * @return Class
     */
    @Override
    public Class<?> getDrawableResourcesClass() {
    	// Points ApplicationBase at this app's generated drawable resources.
    	return R.drawable.class;
    }

	private void configureTaskManagement() {
		// Both settings are static and must be in place before any TaskManager is constructed.
		TaskManager.setTaskStorageHandler(new XmlTaskStorage());
		TaskManager.setWorkingTaskFactory(new WorkingTaskWithDataFactory());
	}
    
	/**
	 * Shows the login screen when the allowed period of inactivity has been exceeded
	 * 
	 * @param a the activity to start the login screen from, or null to start it from the application
	 * @return True if we triggered showing of the login screen
	 */
	public boolean checkIfInactivityPasswordPromptRequired(Activity a) {
		EventLog.addLogEntry(LogSeverity.Trace, "Considering if password prompt required");
		
		long now = System.currentTimeMillis();
		
		// A prompt is considered only when there is a local user to validate and auto-logout is
		// enabled; if either check fails, the timestamp is reset and false is returned.
		boolean required = true;
		
		if (!NewAuthenticator.getInstance().hasLocalUserToValidate()) {
			EventLog.addLogEntry(LogSeverity.Trace, "Considering password expiry: aborting because no user");
			required = false;
		}
			
		if (!ConfigSettings.getInstance().getValueBoolean(getResources().getString(R.string.pref_key_security_autoLogoutEnabled), false)) {
			EventLog.addLogEntry(LogSeverity.Trace, "Considering password expiry: aborting because feature disabled");
			required = false;
		}
		
		if (!required) {
			EventLog.addLogEntry(LogSeverity.Trace, "Password expiry time reset bc check aborted");
			resetInactivityTimeout(false);
			return false;
		}
		
		// The stored last-activity time in milliseconds; -1 means none has been saved, which never
		// leads to a prompt.
		long lastLongOfActivities = ConfigSettings.getInstance().getValueLong(SETTING_NAME_LAST_SILENCE, -1);
		
		int allowableInactivity = ConfigSettings.getInstance().getValueInt(getResources().getString(R.string.pref_key_security_autoLogoutPeriod), -1);
		
		required = false;
		if (lastLongOfActivities != -1) {
			// A saved time with no configured period returns false without resetting the
			// timestamp.
			if (allowableInactivity == -1){
				EventLog.addLogEntry(LogSeverity.Trace, "Considering password expiry: aborting because no inactivity time in prefs");
				return false;
			}
			else if (lastLongOfActivities != -2) {

				// The period is in minutes: a period of 5 gives 300000 ms, and a last activity
				// 400000 ms ago exceeds that, so a prompt is required. The product is computed in
				// int before widening, so periods above 35791 minutes wrap.
				long muchSilence = now - lastLongOfActivities;
				long allowedSilence = allowableInactivity * (1000 /* sec */ * 60 /* min */);
				EventLog.addLogEntry(LogSeverity.Trace, "Considering password expiry: currently " + muchSilence + " vs the required " + allowedSilence);
				required = muchSilence > allowedSilence;
			}
			else {
				// A stored value of -2 requires a prompt whatever the elapsed time.
				required = true;
			}
		}

		if (required) {
			clearSavedUser();
			
			Intent i = new Intent(this, LoginActivity.class);
			// From an activity the login screen starts normally; from the application context it
			// needs FLAG_ACTIVITY_NEW_TASK, as Android requires outside an activity.
			if (a != null) {
				EventLog.addLogEntry(LogSeverity.Trace, "Asked for password prompt from activity");
				a.startActivity(i);
			}
			else {
				EventLog.addLogEntry(LogSeverity.Trace, "Asked for password prompt from app");
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}

			return true;
		}
		EventLog.addLogEntry(LogSeverity.Trace, "Password expiry time reset bc check said not required");
		// When no prompt is needed the timestamp moves to now, so the next check measures
		// inactivity from this call.
		resetInactivityTimeout(false);
		return false;
	}

	/**
	 * This resets the activity counter which is what triggers showing of the
	 * login screen on app activities
	 */
	public void resetInactivityTimeout(boolean override) {
		// Writes the current time unless the stored value is -2, which is kept unless override is
		// true, so the forced prompt set by -2 survives ordinary resets.
		long lastLongOfActivities = ConfigSettings.getInstance().getValueLong(SETTING_NAME_LAST_SILENCE, -1);
		
		long now =System.currentTimeMillis();

		if (override || (lastLongOfActivities != -2)) {
			EventLog.addLogEntry(LogSeverity.Trace, "Reset password inactivity timeout");
			ConfigSettings.getInstance().setValueLong(SETTING_NAME_LAST_SILENCE, now);
		}
	}
	
	/**
	 * Waits for notifications for the signed-in user and hands each to the notification handlers,
	 * as checkForOutstandingNotifications does. A running wait is stopped first, so it restarts with
	 * the current credentials.
	 */
	private void startNotificationMonitor() {
		// The monitor is static and built only once; its one subscriber covers all four
		// notification types and forwards each to the NotificationManager singleton.
		if (notificationMonitor == null) {
			notificationMonitor = new NotificationMonitor();
			INotificationSubscriber subscriber = new INotificationSubscriber() {
				
				@Override
				public void notificationReceived(NotificationInfo notification) {
					com.renvaro.business.NotificationManager.getInstance().onNotificationReceived(notification);
				}
			};
			for (String notificationType : new String[] { "RefData", "UserProperties", "RequestLog", "Message" }) {
				notificationMonitor.subscribe(subscriber, notificationType);
			}
		}
		
		notificationMonitor.stopMonitoring();
		try {
			// The address comes from ServiceLocator; on any failure a warning is logged and the
			// monitor stays stopped.
			notificationMonitor.startMonitoring(ServiceLocator.Instance.getServiceAddress("Notification"));
		}
		catch (Exception e) {
			EventLog.logException(LogSeverity.Warning, e, "Unable to start waiting for notifications");
		}
	}
	
	public void checkForOutstandingNotifications() {
		try {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {

			@Override
			public void run() {
				// The request runs on a one-off executor thread; its results are read as soon as
				// send() returns, and an unsuccessful request delivers nothing.
				GetOutstandingNotificationsCommsRequest getOutstandingNotificationsCommsRequest = new GetOutstandingNotificationsCommsRequest();				
				CommsScheduler.Instance.send(getOutstandingNotificationsCommsRequest);
				
				if (getOutstandingNotificationsCommsRequest.getSucceeded()) {
					NotificationInfo info;
					for (NotificationDetails details : getOutstandingNotificationsCommsRequest.getNotifications()) {
						// Each outstanding notification is copied into a NotificationInfo with its
						// id, type and user name, then goes through the same NotificationManager
						// path the monitor uses.
						info = new NotificationInfo();
						info.setId(details.getId());
						info.setType(details.getType());
						info.setUserName(details.getUserName());
						com.renvaro.business.NotificationManager.getInstance().onNotificationReceived(info);
					}
				}
			}
			
		});
		executor.shutdown();
		}
		catch (Exception e) {
			EventLog.logException(LogSeverity.Warning, e, "Unable to check for outstanding notifications");
		}
	}

	@Override
	public String getAssetImagesPath() {
		// Returns "images" as the asset path where ApplicationBase looks for images.
		return "images";
	}

	@Override
	public int getSmallNotificationIcon() {
		// Returns the launcher drawable without alpha as the small notification icon.
		return R.drawable.ic_launcher_noalpha;
    }
}
