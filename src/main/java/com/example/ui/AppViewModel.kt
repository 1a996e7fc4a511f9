/*
 * Holds the attendance app's screen state as Compose snapshot properties and sends each user
 * action through AttendanceRepository, writing the results back into those properties so screens
 * recompose. Construction restores a saved session from PreferenceManager, starts a GPS fix,
 * schedules periodic WorkManager sync, watches connectivity to push pending attendance, and starts
 * a TextToSpeech engine. A successful login clears local data and routes by role to a home screen,
 * and that routing loads metrics, settings and the student list. A QR scan passes the latest
 * coordinates and the loaded settings to the repository, then plays a tone and a recorded or
 * spoken cue and refreshes metrics. Nearly all work runs in viewModelScope, so it is cancelled
 * when the view model is cleared.
 */
package com.example.ui

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.speech.tts.TextToSpeech
import android.util.Log
import android.util.Patterns
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.example.data.AttendanceEntity
import com.example.data.PreferenceManager
import com.example.data.StudentEntity
import com.example.data.UserEntity
import com.example.network.DashboardResponse
import com.example.network.ReportResponse
import com.example.network.SettingsData
import com.example.network.UserResponse
import com.example.repository.AttendanceRepository
import com.example.repository.login
import com.example.worker.SyncWorker
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Extends AndroidViewModel so the application, not an Activity, backs the repository, preferences,
 * location client and speech engine, and these outlive configuration changes.
 */
class AppViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The application context is kept rather than an Activity context, so holding it for the view
     * model's lifetime does not keep a screen alive.
     */
    private val context = application.applicationContext
    /**
     * Public so screens can read repository flows directly; every network and database call in
     * this class goes through this one instance.
     */
    val repository = AttendanceRepository(context)
    val prefManager = PreferenceManager(context)
    /**
     * Used only by requestGpsLocation, which writes its fixes into the GPS properties below.
     */
    private val fusedLocationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)

    // --- Navigation & Authentication Screen State ---
    var currentScreen by mutableStateOf<Screen>(Screen.Login)

    /**
     * Sub-screen choices inside the admin and principal homes; login and logout here never reset
     * them, so a later session in the same view model opens on the last sub-screen chosen.
     */
    var adminSubScreen by mutableStateOf<AdminSubScreen>(AdminSubScreen.Dashboard)
    var principalSubScreen by mutableStateOf<PrincipalSubScreen>(PrincipalSubScreen.Dashboard)
    /**
     * Starts from the persisted mode; outside this class it is read-only, and inside it is changed
     * only alongside the stored preference or by reading that preference back after a scan, so the
     * two stay in step.
     */
    var scanMode by mutableStateOf(prefManager.scanMode)
        private set

    /**
     * Any current value other than exactly "ARRIVAL", including an unexpected stored string, flips
     * to "ARRIVAL". The preference is written before the state so the stored and shown modes
     * agree.
     */
    fun toggleScanMode() {
        val nextMode = if (scanMode == "ARRIVAL") "DEPARTURE" else "ARRIVAL"
        prefManager.scanMode = nextMode
        scanMode = nextMode
    }

    /**
     * Only the exact string "DEPARTURE" selects departure; "departure", an empty string or
     * anything else is stored as "ARRIVAL".
     */
    fun updateScanMode(mode: String) {
        val validMode = if (mode == "DEPARTURE") "DEPARTURE" else "ARRIVAL"
        prefManager.scanMode = validMode
        scanMode = validMode
    }

    // Login form state
    var baseUrlInput by mutableStateOf(prefManager.customBaseUrl ?: "")
    /**
     * Prefilled from preferences; checkInitialState applies the same stored values again, turning
     * an empty stored code into "".
     */
    var accessCodeInput by mutableStateOf(prefManager.accessCode ?: "")
    var usernameInput by mutableStateOf("")
    var passwordInput by mutableStateOf("")
    var loginError by mutableStateOf<String?>(null)
    /**
     * True only while the login request is in flight, so the form can block a second submit.
     */
    var isAuthenticating by mutableStateOf(false)

    // Current logged in user data
    var loggedInUser by mutableStateOf<UserResponse?>(null)

    // Change password state
    var currentPasswordInput by mutableStateOf("")
    /**
     * The three password fields are trimmed before validation and before being sent, so leading or
     * trailing spaces are never part of a password.
     */
    var newPasswordInput by mutableStateOf("")
    var confirmPasswordInput by mutableStateOf("")
    var isChangingPassword by mutableStateOf(false)
    var changePasswordError by mutableStateOf<String?>(null)
    var changePasswordSuccessMessage by mutableStateOf<String?>(null)

    // Student creation state
    var newStudentRef by mutableStateOf("")
    var newStudentName by mutableStateOf("")
    var newStudentClass by mutableStateOf("")
    var newStudentDept by mutableStateOf("")
    var newStudentEmergencyContact by mutableStateOf("")
    var newStudentPhotoUrl by mutableStateOf("")
    var newStudentParentName by mutableStateOf("")
    var newStudentParentPhone by mutableStateOf("")
    var newStudentWhatsappNumber by mutableStateOf("")
    var newStudentAddress by mutableStateOf("")
    var newStudentEmergencyContactName by mutableStateOf("")
    var newStudentEmergencyContactPhone by mutableStateOf("")
    /**
     * Each student submission clears the success message whenever it sets an error, so at most one
     * of the two is shown.
     */
    var studentFormError by mutableStateOf<String?>(null)
    var studentFormSuccess by mutableStateOf<String?>(null)

    // User Registration state
    var newRegUsername by mutableStateOf("")
    var newRegPassword by mutableStateOf("")
    var newRegRole by mutableStateOf("Teacher")
    var newRegName by mutableStateOf("")
    var newRegPhone by mutableStateOf("")
    var newRegEmail by mutableStateOf("")
    var regFormError by mutableStateOf<String?>(null)
    var regFormSuccess by mutableStateOf<String?>(null)

    // GPS and QR Scanning state
    var currentLatitude by mutableStateOf(0.0)
    /**
     * Latitude, longitude and accuracy start at 0.0 and keep those values until a fix arrives;
     * processQRCode sends whatever they hold at that moment, so a scan before any fix sends 0.0,
     * 0.0 with accuracy 0.0.
     */
    var currentLongitude by mutableStateOf(0.0)
    var currentAccuracy by mutableStateOf(0.0)
    var gpsStatusMessage by mutableStateOf("Locating...")
    /**
     * Only a SecurityException sets this back to false. The null-fix and failure branches act only
     * while it is already false, so an earlier fix and its message survive a later failed request.
     */
    var isGpsAvailable by mutableStateOf(false)

    /**
     * Filled from the saved attendance record after a successful scan; a failed scan leaves the
     * previous student's details in place.
     */
    var lastScannedStudentName by mutableStateOf("")
    var lastScannedStudentRef by mutableStateOf("")
    var lastScannedTime by mutableStateOf("")
    var lastScannedLocation by mutableStateOf("")
    var scanSuccessMessage by mutableStateOf<String?>(null)
    var scanErrorMessage by mutableStateOf<String?>(null)
    /**
     * Guards processQRCode against re-entry; it stays true for the repository call plus the 150 ms
     * and 1000 ms delays.
     */
    var isProcessingScan by mutableStateOf(false)

    // Dashboard and Reporting metrics state
    var reportMetrics by mutableStateOf<ReportResponse?>(null)
    /**
     * Both metric objects keep their previous values when a reload fails, because
     * loadDashboardMetrics assigns them only on success.
     */
    var dashboardMetrics by mutableStateOf<DashboardResponse?>(null)
    var isReportLoading by mutableStateOf(false)
    
    // Settings state
    var appSettings by mutableStateOf<SettingsData?>(null)
    /**
     * appSettings stays null until loadAppSettings succeeds; processQRCode treats null as GPS
     * required.
     */
    var isSettingsLoading by mutableStateOf(false)
    var settingsSuccessMessage by mutableStateOf<String?>(null)
    var settingsErrorMessage by mutableStateOf<String?>(null)

    var isStudentSyncLoading by mutableStateOf(false)
    var studentSyncSuccessMessage by mutableStateOf<String?>(null)
    var studentSyncErrorMessage by mutableStateOf<String?>(null)
    /**
     * Copied from the repository after every student sync, whether it succeeded or failed.
     */
    var studentSyncDebugReport by mutableStateOf<String?>(null)
    /**
     * Set only after a successful sync, formatted "hh:mm a" in the default locale; a failed sync
     * leaves the earlier time.
     */
    var lastStudentSyncTime by mutableStateOf<String?>(null)

    // Reactive repository flows
    val allAttendanceList: StateFlow<List<AttendanceEntity>> = repository.allAttendance
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Each list is a hot StateFlow that starts as an empty list and keeps its upstream alive for 5
     * seconds after the last collector leaves, so a quick screen change or rotation does not
     * restart the query.
     */
    val allStudentsList: StateFlow<List<StudentEntity>> = repository.allStudents
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val allUsersList: StateFlow<List<UserEntity>> = repository.allUsers
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Starts at 0 until the repository's first emission arrives.
     */
    val pendingSyncCount: StateFlow<Int> = repository.pendingSyncCount
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    // Filter criteria for Reports screen
    var filterStudentName by mutableStateOf("")
    /**
     * Report filter inputs; the text filters start empty and filterStatus starts at "All".
     */
    var filterStudentRef by mutableStateOf("")
    var filterDate by mutableStateOf("")
    var filterTeacherUsername by mutableStateOf("")
    var filterStatus by mutableStateOf("All")
    
    // Text to Speech engine
    private var tts: TextToSpeech? = null
    /**
     * Set only from the TTS init callback once the US language is accepted; speak checks it, so
     * speech requested before the engine is ready is skipped.
     */
    private var isTtsInitialized = false

    // The network callback that init registers and onCleared unregisters
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * checkInitialState runs first so that a restored session has already begun loading settings
     * and students. GPS starts early so a fix may exist before the first scan. The worker setup
     * also checks the battery-optimization exemption, which is prompted for on each construction
     * until granted.
     */
    init {
        checkInitialState()
        requestGpsLocation()
        setupBackgroundSyncWorker()
        
        // Setup network change listener to trigger INSTANT syncing when online
        try {
            // The safe cast means a missing ConnectivityManager skips registration instead of
            // throwing.
            val cm = application.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            cm?.let {
                // Only networks that report internet capability trigger the callback. onAvailable
                // fires for each such network that appears, so sync can run more than once.
                val networkRequest = NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .build()
                
                networkCallback = object : ConnectivityManager.NetworkCallback() {
                    override fun onAvailable(network: Network) {
                        super.onAvailable(network)
                        Log.d("AppViewModel", "Network connection restored. Automatically triggering offline sync...")
                        // The immediate sync is requested first; the coroutine then pushes pending
                        // attendance and reloads metrics only after that call returns, so the
                        // counts reflect the upload.
                        repository.triggerImmediateSync()
                        viewModelScope.launch {
                            repository.syncPendingAttendance()
                            loadDashboardMetrics()
                        }
                    }
                }.also { callback -> it.registerNetworkCallback(networkRequest, callback) }
            }
        } catch (e: Exception) {
            // If registration fails the app still syncs through the periodic worker scheduled just
            // before.
            Log.e("AppViewModel", "Failed to register network callback for instant sync", e)
        }
        
        // Setup Text to Speech
        try {
            // The listener reads the tts field, relying on the engine reporting its status after
            // the constructor has returned and the field has been assigned.
            tts = TextToSpeech(application) { status ->
                if (status == TextToSpeech.SUCCESS) {
                    val result = tts?.setLanguage(Locale.US)
                    // Only the missing-data and not-supported codes count as failure; any other
                    // setLanguage result marks the engine ready.
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e("AppViewModel", "TTS language US not supported or missing data")
                    } else {
                        isTtsInitialized = true
                    }
                } else {
                    Log.e("AppViewModel", "TTS Initialization failed!")
                }
            }
        } catch (e: Exception) {
            Log.e("AppViewModel", "Error starting TTS", e)
        }
    }

    /**
     * Null and empty stored values both produce "" in the inputs. A logged-in flag rebuilds the
     * user from preferences, with status fixed to "Active" and role defaulting to "Teacher".
     */
    private fun checkInitialState() {
        val baseUrl = prefManager.customBaseUrl
        val accessCode = prefManager.accessCode
        if (baseUrl != null && !baseUrl.isEmpty()) {
            baseUrlInput = baseUrl
        } else {
            baseUrlInput = ""
        }
        if (accessCode != null && !accessCode.isEmpty()) {
            accessCodeInput = accessCode
        } else {
            accessCodeInput = ""
        }

        if (prefManager.isLoggedIn) {
            // Restore logged in session
            loggedInUser = UserResponse(
                id = prefManager.userId,
                username = prefManager.username ?: "",
                role = prefManager.userRole ?: "Teacher",
                status = "Active",
                name = prefManager.userName
            )
            // A missing stored role routes to the teacher home, matching the role default used in
            // the restored user.
            navigateToUserDashboard(prefManager.userRole ?: "Teacher")
        } else {
            currentScreen = Screen.Login
        }
    }

    /**
     * Roles match exactly: "Admin" and "Principal" get their homes, and anything else, including
     * "admin" in lower case, gets the teacher home. The three loads that follow each launch their
     * own coroutine and do not wait for one another.
     */
    private fun navigateToUserDashboard(role: String) {
        currentScreen = when (role) {
            "Admin" -> Screen.AdminHome
            "Principal" -> Screen.PrincipalHome
            else -> Screen.TeacherHome
        }
        // Called after the screen is set, so the home screen appears first and fills in as
        // metrics, settings and students arrive.
        loadDashboardMetrics()
        loadAppSettings()

        // Automatically sync students
        syncStudents()
    }

    fun saveBaseUrl(onSuccess: () -> Unit) {
        val trimmedCode = accessCodeInput.trim()
        val trimmedUrl = baseUrlInput.trim()
        
        if (trimmedCode.isEmpty()) {
            loginError = "Access Code cannot be empty."
            return
        }

        if (trimmedUrl.isNotEmpty() && !trimmedUrl.startsWith("http://") && !trimmedUrl.startsWith("https://")) {
            loginError = "URL must start with http:// or https://"
            return
        }

        val formattedUrl = if (trimmedUrl.isNotEmpty()) {
            if (trimmedUrl.endsWith("/")) {
                trimmedUrl.dropLast(1)
            } else {
                trimmedUrl
            }
        } else {
            ""
        }
        prefManager.customBaseUrl = formattedUrl
        baseUrlInput = formattedUrl
        // Both values are persisted before onSuccess runs, so the caller can rely on the new
        // settings being saved.
        prefManager.accessCode = trimmedCode
        accessCodeInput = trimmedCode
        loginError = null
        currentScreen = Screen.Login
        onSuccess()
    }

    /**
     * Blankness is checked on trimmed text, but the untrimmed username and password are what is
     * sent to the repository.
     */
    fun performLogin() {
        if (usernameInput.trim().isEmpty() || passwordInput.trim().isEmpty()) {
            loginError = "Username and password cannot be empty."
            return
        }

        viewModelScope.launch {
            isAuthenticating = true
            loginError = null
            // isAuthenticating is cleared as soon as the call returns, before either outcome is
            // handled.
            val result = repository.login(usernameInput, passwordInput)
            isAuthenticating = false

            if (result.isSuccess) {
                val user = result.getOrNull()
                // A success that carries a null user changes nothing and shows no error.
                if (user != null) {
                    // Clear local data on successful login
                    repository.clearLocalData()
                    
                    // Local data was cleared just before, and navigateToUserDashboard starts the
                    // student sync afterwards, so the new user's students are loaded after the
                    // wipe rather than removed by it.
                    loggedInUser = user
                    navigateToUserDashboard(user.role)
                    // Clear fields after success
                    usernameInput = ""
                    passwordInput = ""
                }
            } else {
                // Failures show the exception's message, with a generic fallback when there is
                // none.
                loginError = result.exceptionOrNull()?.message ?: "Login failed"
            }
        }
    }

    fun performLogout() {
        viewModelScope.launch {
            // The screen returns to login only after the repository logout has finished.
            repository.logout()
            loggedInUser = null
            currentScreen = Screen.Login
        }
    }

    fun resetChangePasswordForm() {
        currentPasswordInput = ""
        newPasswordInput = ""
        confirmPasswordInput = ""
        isChangingPassword = false
        changePasswordError = null
        changePasswordSuccessMessage = null
    }

    /**
     * Checks run in order: any empty field, then mismatch, then length below 6. For example,
     * "abcdef" against "abcdeg" reports the mismatch, while "abc" twice reports the length rule.
     */
    fun performChangePassword(onSuccess: () -> Unit = {}) {
        val curr = currentPasswordInput.trim()
        val np = newPasswordInput.trim()
        val cp = confirmPasswordInput.trim()

        if (curr.isEmpty() || np.isEmpty() || cp.isEmpty()) {
            changePasswordError = "All fields are required."
            return
        }

        if (np != cp) {
            changePasswordError = "New password and confirm password do not match."
            return
        }

        if (np.length < 6) {
            changePasswordError = "Password must be at least 6 characters."
            return
        }

        changePasswordError = null
        isChangingPassword = true

        viewModelScope.launch {
            val result = repository.changePassword(curr, np, cp)
            isChangingPassword = false

            if (result.isSuccess) {
                // getOrThrow cannot throw here because isSuccess was checked first.
                val response = result.getOrThrow()
                // Either the success flag or a successful status counts as success, and the fields
                // are cleared only in that case.
                if (response.success == true || response.status?.isSuccess == true) {
                    changePasswordSuccessMessage = response.message
                    // Clear text fields
                    currentPasswordInput = ""
                    newPasswordInput = ""
                    confirmPasswordInput = ""
                    // Call success handler
                    onSuccess()
                } else {
                    changePasswordError = response.message
                }
            } else {
                changePasswordError = result.exceptionOrNull()?.message ?: "Failed to change password."
            }
        }
    }
    /**
     * The required fields are name, class, department and the parent's name and phone; the
     * WhatsApp number, address, emergency contact and photo may be empty. Photo encoding happens
     * synchronously, before the coroutine is launched.
     */
    fun registerNewStudent() {
        val name = newStudentName.trim()
        val cls = newStudentClass.trim()
        val dept = newStudentDept.trim()
        val parentName = newStudentParentName.trim()
        val parentPhone = newStudentParentPhone.trim()
        val whatsapp = newStudentWhatsappNumber.trim()
        val address = newStudentAddress.trim()
        val emergName = newStudentEmergencyContactName.trim()
        val emergPhone = newStudentEmergencyContactPhone.trim()
        val photoPath = newStudentPhotoUrl.trim()

        if (name.isEmpty() || cls.isEmpty() || dept.isEmpty() || parentName.isEmpty() || parentPhone.isEmpty()) {
            studentFormError = "Required fields: Full Name, Class, Department, Parent's Name, and Parent's Phone."
            studentFormSuccess = null
            return
        }
        
        // A blank reference gets "ST", then yyyyMMdd in the default locale, then a random number
        // from 1000 to 9999, giving 14 characters. The same value is sent as both studentRef
        // and qrCode.
        val ref = if (newStudentRef.trim().isEmpty()) {
            "ST" + java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.getDefault()).format(java.util.Date()) + (1000..9999).random()
        } else {
            newStudentRef.trim()
        }

        var photoBase64: String? = null
        if (photoPath.startsWith("/") || photoPath.startsWith("file://")) {
            try {
                val actualPath = photoPath.removePrefix("file://")
                val file = java.io.File(actualPath)
                if (file.exists()) {
                    val bytes = file.readBytes()
                    val base64 = android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP)
                    photoBase64 = "data:image/jpeg;base64,$base64"
                }
            } catch (e: Exception) {
                android.util.Log.e("AppViewModel", "Failed to encode photo to base64", e)
            }
        }

        // Messages are cleared inside the coroutine, just before the request, so a stale message
        // stays visible until the launch begins.
        viewModelScope.launch {
            studentFormError = null
            studentFormSuccess = null

            val result = repository.registerStudent(
                studentRef = ref,
                studentName = name,
                className = cls,
                department = dept,
                qrCode = ref,
                parentName = parentName,
                parentPhone = parentPhone,
                whatsappNumber = whatsapp,
                address = address,
                emergencyContactName = emergName,
                emergencyContactPhone = emergPhone,
                photoUrl = photoPath,
                photoBase64 = photoBase64
            )

            if (result.isSuccess) {
                studentFormSuccess = "Student registered successfully!"
                // Clear form
                newStudentRef = ""
                newStudentName = ""
                newStudentClass = ""
                newStudentDept = ""
                newStudentEmergencyContact = ""
                newStudentPhotoUrl = ""
                newStudentParentName = ""
                newStudentParentPhone = ""
                newStudentWhatsappNumber = ""
                newStudentAddress = ""
                newStudentEmergencyContactName = ""
                newStudentEmergencyContactPhone = ""
                // Metrics reload only after a successful registration, so the dashboard counts
                // include the new student.
                loadDashboardMetrics()
            } else {
                studentFormError = result.exceptionOrNull()?.message ?: "Failed to register student"
            }
        }
    }

    fun updateStudent(student: StudentEntity) {
        viewModelScope.launch {
            // Metrics reload after the update returns; the repository result is not examined here.
            repository.updateStudent(student)
            loadDashboardMetrics()
        }
    }

    /**
     * Checks run in order: any empty field, email format, phone format, then password length. The
     * role is sent as chosen, without trimming or checking.
     */
    fun registerNewUser() {
        val uName = newRegUsername.trim()
        val pWord = newRegPassword.trim()
        val rName = newRegName.trim()
        val phone = newRegPhone.trim()
        val email = newRegEmail.trim()

        if (uName.isEmpty() || pWord.isEmpty() || rName.isEmpty() || phone.isEmpty() || email.isEmpty()) {
            regFormError = "All fields (Username, Password, Full Name, Phone, Email) are required"
            regFormSuccess = null
            return
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            regFormError = "Invalid email address format"
            regFormSuccess = null
            return
        }

        // Accepts 7 to 15 characters drawn from digits, plus signs, whitespace and hyphens in any
        // position. For example, "+1 555-0100" has 11 characters and passes, "555" is too short,
        // and any letter fails.
        if (!phone.matches("^[+0-9\\s-]{7,15}$".toRegex())) {
            regFormError = "Invalid phone number format"
            regFormSuccess = null
            return
        }
        
        if (pWord.length < 6) {
            regFormError = "Password must be at least 6 characters"
            regFormSuccess = null
            return
        }

        viewModelScope.launch {
            regFormError = null
            regFormSuccess = null

            val result = repository.registerUser(
                usernameInput = uName,
                passwordInput = pWord,
                roleInput = newRegRole,
                nameInput = rName,
                phoneInput = phone,
                emailInput = email
            )

            if (result.isSuccess) {
                // newRegRole is not cleared with the other fields, so the message names the role
                // just used and that role stays selected for the next registration.
                regFormSuccess = "New user ($newRegRole) registered successfully!"
                // Clear fields
                newRegUsername = ""
                newRegPassword = ""
                newRegName = ""
                newRegPhone = ""
                newRegEmail = ""
            } else {
                regFormError = result.exceptionOrNull()?.message ?: "Failed to register user"
            }
        }
    }

    fun deleteStudentCard(id: Int) {
        viewModelScope.launch {
            // Metrics reload after the delete call returns, so the counts drop the removed
            // student.
            repository.deleteStudent(id)
            loadDashboardMetrics()
        }
    }

    // GPS Location Request
    fun requestGpsLocation() {
        // Two requests run together: the cached last location gives a quick value marked
        // "(cached)", and a high-accuracy current fix replaces it when one arrives. Each listener
        // writes whenever its task finishes. Accuracy is shown to one decimal, so 4.36 m reads
        // "4.4m".
        try {
            // First get last known location (fast fallback)
            val lastLocationTask = fusedLocationClient.lastLocation
            lastLocationTask.addOnSuccessListener { lastLoc ->
                if (lastLoc != null) {
                    currentLatitude = lastLoc.latitude
                    currentLongitude = lastLoc.longitude
                    currentAccuracy = lastLoc.accuracy.toDouble()
                    isGpsAvailable = true
                    gpsStatusMessage = "Accuracy: ${String.format("%.1f", lastLoc.accuracy)}m (cached)"
                }
            }

            // Try getting fresh location
            val currentLocTask = fusedLocationClient.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, null)
            // The current-location request is made without a cancellation token, so it runs until
            // it yields a fix, null or a failure.
            currentLocTask.addOnSuccessListener { loc ->
                if (loc != null) {
                    currentLatitude = loc.latitude
                    currentLongitude = loc.longitude
                    currentAccuracy = loc.accuracy.toDouble()
                    isGpsAvailable = true
                    gpsStatusMessage = "Accuracy: ${String.format("%.1f", loc.accuracy)}m"
                } else {
                    // A null fresh fix changes the message only when no fix exists yet, so a
                    // cached fix keeps its "(cached)" label.
                    if (!isGpsAvailable) {
                        isGpsAvailable = false
                        gpsStatusMessage = "GPS signal lost. Retry."
                    }
                }
            }.addOnFailureListener { e ->
                if (!isGpsAvailable) {
                    isGpsAvailable = false
                    gpsStatusMessage = "GPS Unavailable"
                }
            }
        } catch (e: SecurityException) {
            // A SecurityException, raised synchronously when location permission is missing, is
            // the one path that marks GPS unavailable after an earlier fix.
            isGpsAvailable = false
            gpsStatusMessage = "Location Permission Denied"
        }
    }

    // QR scan processing
    fun processQRCode(barcodeResult: String) {
        // Scans that arrive while one is being processed are dropped rather than queued. The
        // device identifier falls back to a fixed literal when the secure setting returns null.
        // The location refresh started here is not awaited, so the scan uses whatever coordinates
        // exist after the 150 ms delay.
        if (isProcessingScan) return
        isProcessingScan = true
        scanSuccessMessage = null
        scanErrorMessage = null

        val deviceIdString = android.provider.Settings.Secure.getString(
            context.contentResolver,
            android.provider.Settings.Secure.ANDROID_ID
        ) ?: "ANDROID_SIMULATOR_123"

        // Keep fetching location to get the absolute latest while we delay
        requestGpsLocation()

        // gpsRequired defaults to true while settings are not yet loaded, so GPS is enforced until
        // settings explicitly turn it off.
        viewModelScope.launch {
            // Small delay for smooth transition UI
            delay(150)

            // GPS is enforced unless the settings explicitly disable it
            val outcome = repository.processScannedQR(
                qrContent = barcodeResult,
                latitude = currentLatitude,
                longitude = currentLongitude,
                accuracy = currentAccuracy,
                deviceId = deviceIdString,
                gpsRequired = appSettings?.gpsRequired ?: true
            )

            if (outcome.isSuccess) {
                // The success tone plays before the result is examined, so it sounds even if the
                // result object is null.
                playSuccessBeep()
                val processResult = outcome.getOrNull()
                if (processResult != null) {
                    val savedAttendance = processResult.attendance
                    lastScannedStudentName = savedAttendance.studentName
                    lastScannedStudentRef = savedAttendance.studentRef
                    lastScannedTime = "${savedAttendance.scanDate} ${savedAttendance.scanTime}"
                    lastScannedLocation = savedAttendance.location
                    scanSuccessMessage = "Welcome! QR Code Scanned successfully."
                    
                    // Update scan mode in view-model to match whatever was logged
                    scanMode = prefManager.scanMode

                    // Arrival and departure pick the "welcome" or "goodbye" raw audio, with the
                    // spoken word as fallback when the file is missing.
                    if (processResult.isArrival) {
                        playAudioOrSpeak("welcome", "Welcome")
                    } else {
                        playAudioOrSpeak("goodbye", "Goodbye")
                    }
                    // Refresh dashboard reporting metrics
                    loadDashboardMetrics()
                }
            } else {
                playErrorBeep()
                val errMsg = outcome.exceptionOrNull()?.message ?: "An unknown error occurred during scan"
                scanErrorMessage = errMsg
                // A case-insensitive "already recorded" anywhere in the error message plays the
                // dedicated cue; every other error message is read aloud in full.
                if (errMsg.contains("already recorded", ignoreCase = true)) {
                    playAudioOrSpeak("alreadyrecorded", "Already Recorded")
                } else {
                    speak(errMsg)
                }
            }
            
            // Wait a bit to avoid rapid multiple scans
            delay(1000)
            // Cleared only after the one-second pause, so the scanner can accept a new code at
            // least 1.15 seconds plus the repository time after the last one.
            isProcessingScan = false
        }
    }

    private fun playSuccessBeep() {
        // Like every sound path here, it is silent when audio notifications are turned off.
        if (!prefManager.audioNotificationsEnabled) return
        try {
            // A 100-volume generator on the notification stream plays a 120 ms beep; the error
            // tone below lasts 250 ms, so the two are easy to tell apart.
            val toneG = android.media.ToneGenerator(android.media.AudioManager.STREAM_NOTIFICATION, 100)
            toneG.startTone(android.media.ToneGenerator.TONE_PROP_BEEP, 120)
            // The generator holds native audio resources, freed once the tone has played.
            viewModelScope.launch { delay(500); toneG.release() }
        } catch (e: Exception) {
            Log.e("AppViewModel", "Failed to play success beep", e)
        }
    }

    private fun playErrorBeep() {
        if (!prefManager.audioNotificationsEnabled) return
        try {
            val toneG = android.media.ToneGenerator(android.media.AudioManager.STREAM_NOTIFICATION, 100)
            toneG.startTone(android.media.ToneGenerator.TONE_SUP_ERROR, 250)
            viewModelScope.launch { delay(500); toneG.release() }
        } catch (e: Exception) {
            Log.e("AppViewModel", "Failed to play error beep", e)
        }
    }

    fun simulateQRScan(studentRef: String) {
        // Goes through processQRCode unchanged, so a typed reference passes the same re-entry
        // guard, GPS handling and audio cues as a camera scan.
        processQRCode(studentRef)
    }

    // Trigger manual sync of pending attendance
    fun triggerManualSync() {
        // The outcome is shown in the scan message fields, so a manual sync message replaces any
        // current scan result. A null count is shown as 0.
        viewModelScope.launch {
            val result = repository.syncPendingAttendance()
            if (result.isSuccess) {
                val count = result.getOrNull() ?: 0
                scanSuccessMessage = "Sync completed! $count pending records synchronized."
                loadDashboardMetrics()
            } else {
                scanErrorMessage = result.exceptionOrNull()?.message ?: "Sync failed. Check API Base URL."
            }
        }
    }

    // Trigger Student Synchronization
    fun syncStudents(onComplete: (Boolean) -> Unit = {}) {
        // The debug report is copied before the result is examined, so it is shown on failure too.
        // onComplete runs after the messages are set.
        viewModelScope.launch {
            isStudentSyncLoading = true
            studentSyncSuccessMessage = null
            studentSyncErrorMessage = null
            studentSyncDebugReport = null
            val result = repository.syncStudentsFromServer()
            isStudentSyncLoading = false
            
            studentSyncDebugReport = repository.lastSyncDebugReport
            
            if (result.isSuccess) {
                val count = result.getOrNull() ?: 0
                studentSyncSuccessMessage = "Successfully synchronized $count students from the server registry!"
                val sdf = java.text.SimpleDateFormat("hh:mm a", java.util.Locale.getDefault())
                lastStudentSyncTime = sdf.format(java.util.Date())
                onComplete(true)
            } else {
                studentSyncErrorMessage = result.exceptionOrNull()?.message ?: "Failed to sync students"
                onComplete(false)
            }
        }
    }

    // Load dashboard and reporting metrics
    fun loadDashboardMetrics() {
        // Reporting metrics and dashboard counts load one after the other, and isReportLoading
        // stays true until the second call returns. A failure in either leaves that value as it
        // was.
        viewModelScope.launch {
            isReportLoading = true
            
            // Get reporting metrics
            val repReportingMetrics = repository.getReportingMetrics()
            if (repReportingMetrics.isSuccess) {
                reportMetrics = repReportingMetrics.getOrNull()
            }

            // Get dashboard counts
            val repDashboardMetrics = repository.getDashboardMetrics()
            isReportLoading = false
            if (repDashboardMetrics.isSuccess) {
                dashboardMetrics = repDashboardMetrics.getOrNull()
            }
        }
    }

    // Load app settings
    fun loadAppSettings() {
        // Load failure keeps the previous appSettings. When the loaded settings include a minimum
        // attendance duration, it is persisted so code reading preferences sees the server value.
        viewModelScope.launch {
            isSettingsLoading = true
            settingsErrorMessage = null
            val result = repository.getSettings()
            isSettingsLoading = false
            if (result.isSuccess) {
                appSettings = result.getOrNull()?.data
                appSettings?.minimumAttendanceDuration?.let { duration ->
                    prefManager.minimumAttendanceDuration = duration
                }
            } else {
                settingsErrorMessage = result.exceptionOrNull()?.message ?: "Failed to load settings"
            }
        }
    }

    // Save app settings
    fun saveAppSettings(settingsMap: Map<String, String>, onComplete: (Boolean) -> Unit = {}) {
        // Success requires both a successful call and a response status that reports success; a
        // null response counts as failure. onComplete(true) runs right after the reload is
        // launched, before the refreshed settings arrive.
        viewModelScope.launch {
            isSettingsLoading = true
            settingsSuccessMessage = null
            settingsErrorMessage = null
            val result = repository.updateSettings(settingsMap)
            isSettingsLoading = false
            if (result.isSuccess) {
                val resp = result.getOrNull()
                if (resp?.status?.isSuccess == true) {
                    settingsSuccessMessage = resp.message ?: "Settings updated successfully"
                    loadAppSettings() // refresh
                    onComplete(true)
                } else {
                    settingsErrorMessage = resp?.message ?: "Failed to update settings"
                    onComplete(false)
                }
            } else {
                settingsErrorMessage = result.exceptionOrNull()?.message ?: "Network error updating settings"
                onComplete(false)
            }
        }
    }

    // Schedule periodic background sync
    private fun setupBackgroundSyncWorker() {
        // Request system battery optimization exclusion
        requestBatteryOptimizationIgnore(context)

        // Sync runs only while some network is connected; WorkManager defers the work otherwise.
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        // 15 minutes is WorkManager's minimum periodic interval. Linear backoff starting at 10
        // seconds spaces retries 10, 20, 30 seconds and so on after a retry result.
        val syncRequest = PeriodicWorkRequest.Builder(SyncWorker::class.java, 15, TimeUnit.MINUTES)
            .setConstraints(constraints)
            .setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MILLISECONDS)
            .build()

        // KEEP leaves an already scheduled job with this name in place and drops the new request,
        // so creating the view model again does not reset the schedule.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            "AttendanceOfflineSync",
            ExistingPeriodicWorkPolicy.KEEP,
            syncRequest
        )
    }

    /**
     * Prompts only when the package is not yet exempt. The flag for a new task is needed because
     * the context passed here is the application context, which cannot start an Activity in an
     * existing task. If the direct request cannot start, the general battery-optimization list
     * opens instead.
     */
    fun requestBatteryOptimizationIgnore(ctx: Context) {
        val pm = ctx.getSystemService(Context.POWER_SERVICE) as? android.os.PowerManager
        if (pm != null) {
            val packageName = ctx.packageName
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                try {
                    val intent = android.content.Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
                        data = android.net.Uri.parse("package:$packageName")
                        addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    ctx.startActivity(intent)
                    Log.d("AppViewModel", "Successfully prompted for battery optimization ignore.")
                } catch (e: Exception) {
                    // Fallback to broad battery settings screen
                    try {
                        val fallbackIntent = android.content.Intent(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS).apply {
                            addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        ctx.startActivity(fallbackIntent)
                        Log.d("AppViewModel", "Successfully opened battery optimization settings screen.")
                    } catch (ex: Exception) {
                        Log.e("AppViewModel", "Failed to launch battery optimization request", ex)
                    }
                }
            }
        }
    }

    // Export to File
    fun exportReportCSV(attendanceList: List<AttendanceEntity>): File? {
        // The file goes to the app's external files directory, named to the second from the
        // current time. The method returns null when that directory is unavailable or writing
        // fails.
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val fileName = "Attendance_Report_$timestamp.csv"
        val dir = context.getExternalFilesDir(null) ?: return null
        val file = File(dir, fileName)
        
        var fw: FileWriter? = null
        try {
            fw = FileWriter(file)
            // Header row
            fw.append("ID,Student URN,Student Name,Teacher Name,Teacher Username,Scan Date,Scan Time,Sync Status,Latitude,Longitude,Accuracy,Device ID\n")
            
            // Data rows
            for (ds in attendanceList) {
                // Only the student and teacher names are quoted, with embedded quotes doubled, so
                // O"Neil is written as "O""Neil"; the other fields are written as they are.
                fw.append("${ds.id},")
                fw.append("${ds.studentRef},")
                fw.append("\"${ds.studentName.replace("\"", "\"\"")}\",")
                fw.append("\"${ds.teacherName.replace("\"", "\"\"")}\",")
                fw.append("${ds.teacherUsername},")
                fw.append("${ds.scanDate},")
                fw.append("${ds.scanTime},")
                fw.append("${ds.syncStatus},")
                fw.append("${ds.latitude},")
                fw.append("${ds.longitude},")
                fw.append("${ds.accuracy},")
                fw.append("${ds.deviceId}\n")
            }
            fw.flush()
            fw.close()
            return file
        } catch (e: Exception) {
            Log.e("ViewModel", "Exporting CSV failed", e)
            // A write that failed partway still closes the file.
            runCatching { fw?.close() }
            return null
        }
    }

    fun deleteAttendanceRecord(id: Int) {
        viewModelScope.launch {
            // Metrics reload after the delete call returns, so the counts drop the removed record.
            repository.deleteAttendance(id)
            loadDashboardMetrics()
        }
    }

    /**
     * QUEUE_FLUSH cuts off any speech still playing, so the newest scan's message is heard at
     * once. Speech is skipped when audio is off or the engine is not ready.
     */
    fun speak(text: String) {
        if (!prefManager.audioNotificationsEnabled) return
        if (isTtsInitialized && tts != null) {
            tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null, "ScanTTS")
        }
    }

    /**
     * The raw resource is found by name at run time, and a result of 0 means none exists. The
     * MediaPlayer releases itself on completion. A missing resource, a null player or an exception
     * all fall back to speaking the text.
     */
    fun playAudioOrSpeak(filename: String, textToSpeak: String) {
        if (!prefManager.audioNotificationsEnabled) return
        val resId = context.resources.getIdentifier(filename, "raw", context.packageName)
        if (resId > 0) {
            try {
                val mp = android.media.MediaPlayer.create(context, resId)
                if (mp != null) {
                    mp.setOnCompletionListener { it.release() }
                    mp.start()
                    return
                }
            } catch (e: Exception) {
                android.util.Log.e("AppViewModel", "Failed to play custom audio resource: $filename", e)
            }
        }
        speak(textToSpeak)
    }

    override fun onCleared() {
        super.onCleared()
        // Without this, the cleared view model would stay in memory and go on syncing.
        networkCallback?.let { (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.unregisterNetworkCallback(it) }
        try {
            // stop ends any speech in progress before shutdown frees the engine when the view
            // model is destroyed.
            tts?.stop()
            tts?.shutdown()
        } catch (e: Exception) {
            android.util.Log.e("AppViewModel", "Failed to shutdown TTS", e)
        }
    }
}
