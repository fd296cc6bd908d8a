package com.k70369.vpn.domain

import com.k70369.vpn.config.ConfigImporter
import com.k70369.vpn.data.local.ConnectionStore
import com.k70369.vpn.data.local.ImportedProfileStore
import com.k70369.vpn.data.model.VpnProtocol
import com.k70369.vpn.data.model.VpnServer
import com.k70369.vpn.data.repository.VpnRepository
import com.k70369.vpn.debug.DebugServerImportEvents
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Loads and exposes the unified server list, merging the primary server, remote servers from the
 * repository, and locally-imported profiles.
 */
open class ServerListController(
    private val vpnRepository: VpnRepository,
    private val importedProfileStore: ImportedProfileStore,
    private val debugImportEvents: DebugServerImportEvents,
    private val applicationScope: CoroutineScope,
    private val configImporter: ConfigImporter,
    private val connectionStore: ConnectionStore? = null,
) {

    /** Set to true on logout to turn every subsequent [loadServers] call into a no-op. */
    @Volatile
    private var disposed: Boolean = false

    /**
     * Monotonically-increasing counter snapshotted on each [loadServers] call and incremented by
     * [clearOnLogout]. Inside [loadMutex] we bail out when the counter has moved on, so a call
     * that waited on the mutex across a logout boundary cannot repopulate the list.
     */
    @Volatile
    private var loadGeneration: Long = 0L

    private val _servers = MutableStateFlow<List<VpnServer>>(emptyList())
    val servers: StateFlow<List<VpnServer>> = _servers.asStateFlow()

    private val _selectedServer = MutableStateFlow<VpnServer?>(null)
    val selectedServer: StateFlow<VpnServer?> = _selectedServer.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /** Human-readable message from the last [loadServers] failure, or null if the last load succeeded. */
    private val _serverLoadError = MutableStateFlow<String?>(null)
    val serverLoadError: StateFlow<String?> = _serverLoadError.asStateFlow()

    @Volatile
    private var primaryServer: VpnServer? = null

    @Volatile private var manualSelectedServerId: String? = null

    @Volatile private var pendingReconciledProfileId: String? = null

    // True after [resetToPrimaryServer]: later loads keep the primary selection unless a
    // reconcile is pending, so a reload can't silently re-select a different server.
    @Volatile private var primarySelectionOnly: Boolean = false

    // Single-flight guard: only one load may touch the published list at a time.
    private val loadMutex = Mutex()

    // Dedicated scope for loads so they can be cancelled as a unit by clearOnLogout().
    private val loadParentJob = SupervisorJob(applicationScope.coroutineContext.job)
    private val loadScope: CoroutineScope = applicationScope + loadParentJob

    // Orders clearOnLogout against onReLogin so they can't interleave.
    private val authMutex = Mutex()

    init {
        // Runs on applicationScope, not loadScope, so logout does not stop this collector. Only
        // the disposed check gates it.
        applicationScope.launch {
            debugImportEvents.onImportSucceeded.collect { _ ->
                // Reload the list after a successful import, unless already disposed.
                if (!disposed) {
                    loadServers()
                }
            }
        }
    }

    open fun loadServers() {
        if (disposed) return
        // The generation is read before launching, so a logout that happens while this call waits
        // on loadMutex makes the check inside the lock fail.
        val launchGen = loadGeneration
        loadScope.launch {
            loadMutex.withLock {
                // Both checks are needed: disposed covers calls made after logout, and the
                // generation covers loads queued before it that only get the lock afterwards.
                if (disposed || launchGen != loadGeneration) return@withLock
                _isLoading.value = true
                _serverLoadError.value = null
                val imported = rehydrateImportedProfiles()
                val result = vpnRepository.getServers()
                // If clearOnLogout cancelled this load while the repository call ran, this throws,
                // so nothing below publishes into a cleared controller.
                coroutineContext.ensureActive()
                // distinctBy keeps the first entry for each id, so the primary server wins over a
                // remote server with the same id, and remote wins over imported.
                result.onSuccess { remote ->
                    val combined = (listOfNotNull(primaryServer) + remote + imported)
                        .distinctBy { it.id }
                    _servers.value = combined
                    _selectedServer.value = resolveSelected(combined)
                    _isLoading.value = false
                }
                // On failure the list falls back to the primary and imported servers. An exception
                // without a message is reported by its class name, since null means success.
                result.onFailure { cause ->
                    val fallback = (listOfNotNull(primaryServer) + imported).distinctBy { it.id }
                    _servers.value = fallback
                    _selectedServer.value = resolveSelected(fallback)
                    _isLoading.value = false
                    _serverLoadError.value = cause.message ?: cause::class.simpleName ?: "error"
                }
            }
        }
    }

    /**
     * A stored blob that fails to import is skipped without failing the whole load. Blobs are
     * parsed again on every load.
     */
    private fun rehydrateImportedProfiles(): List<VpnServer> =
        importedProfileStore.getImported().mapNotNull { blob ->
            val profile = when (blob.protocol) {
                VpnProtocol.WIREGUARD -> configImporter.importWireGuard(blob.rawText, blob.displayName).getOrNull()
                VpnProtocol.OUTLINE -> configImporter.importOutline(blob.rawText, blob.displayName).getOrNull()
                VpnProtocol.XRAY -> configImporter.importXRay(blob.rawText, blob.displayName).getOrNull()
            } ?: return@mapNotNull null
            VpnServer(
                id = profile.id,
                name = profile.displayName,
                protocolLabel = blob.protocol.displayLabel,
                profile = profile,
            )
        }

    open fun selectServer(server: VpnServer) {
        // A server that is not in the current list, compared by equality, is ignored.
        if (_servers.value.contains(server)) {
            primarySelectionOnly = false
            manualSelectedServerId = server.id
            _selectedServer.value = server
        }
    }

    /**
     * Restores the primary server as the selected entry without triggering a reload.
     */
    open fun resetToPrimaryServer(): VpnServer? {
        primarySelectionOnly = true
        manualSelectedServerId = null
        // Without this, the next load would pick the last-connected profile again over the
        // primary.
        connectionStore?.clearLastConnectedProfileId()
        val primary = primaryServer ?: _servers.value.firstOrNull { it.id == ConnectionSource.PRIMARY_ID }
        _selectedServer.value = primary
        return primary
    }

    open fun setPrimaryServer(server: VpnServer) {
        primaryServer = server
        // The primary is stored even while disposed, but the reload is then a no-op.
        loadServers()
    }

    /**
     * Marks [profileId] to be preferred over any cached manual or primary selection on the next
     * selection resolve, then triggers a fresh [loadServers].
     */
    open fun applyReconciledSelection(profileId: String) {
        if (disposed) return
        pendingReconciledProfileId = profileId
        loadServers()
    }

    /**
     * Order of preference: pending reconcile, manual pick, last-connected profile, primary, the
     * current selection if still listed, then the first entry. The result is null for an empty
     * list.
     */
    private fun resolveSelected(combined: List<VpnServer>): VpnServer? {
        // A pending reconcile wins. Consume it on any match.
        val byReconcile = pendingReconciledProfileId?.let { id ->
            combined.firstOrNull { it.profile.id == id }
        }?.also { pendingReconciledProfileId = null; manualSelectedServerId = it.id }

        val byManual = manualSelectedServerId?.let { id -> combined.firstOrNull { it.id == id } }
        // Clear a stale manual id so the pin doesn't block the primary-server default.
        if (manualSelectedServerId != null && byManual == null) manualSelectedServerId = null

        // Resolves the persisted last-connected profile id to a server in the fresh list.
        val byLastConnected = connectionStore?.lastConnectedProfileId
            ?.let { id -> combined.firstOrNull { it.profile.id == id } }

        val currentId = _selectedServer.value?.id
        val primary = primaryServer ?: combined.firstOrNull { it.id == ConnectionSource.PRIMARY_ID }
        return when {
            // In primary-only mode, manual and last-connected choices are ignored. Only a
            // reconcile can move the selection off the primary.
            primarySelectionOnly -> byReconcile ?: primary
            byReconcile != null -> byReconcile
            byManual != null -> byManual
            byLastConnected != null -> byLastConnected
            primary != null -> primary
            else -> combined.firstOrNull { it.id == currentId } ?: combined.firstOrNull()
        }
    }

    /** Clears [serverLoadError] after the UI has acknowledged the error. */
    open fun clearServerLoadError() {
        _serverLoadError.value = null
    }

    /** Disposes in-flight loads and clears all cached state on logout. */
    open suspend fun clearOnLogout() {
        authMutex.withLock {
            // Set before cancelling, so loadServers calls made from now on return at once.
            disposed = true
            loadParentJob.cancelChildren()
            // Taking the lock waits for a cancelled load to release it before the state is
            // cleared.
            loadMutex.withLock {
                // Invalidates the snapshot of every load still waiting on loadMutex.
                loadGeneration++
                primaryServer = null
                pendingReconciledProfileId = null
                manualSelectedServerId = null
                primarySelectionOnly = false
                _servers.value = emptyList()
                _selectedServer.value = null
                _isLoading.value = false
                _serverLoadError.value = null
            }
        }
    }

    /** Re-enables loads after re-login. */
    open suspend fun onReLogin() {
        authMutex.withLock {
            // No load is started here. The list stays empty until loadServers is called again.
            disposed = false
            // Re-login is a new identity session; never carry over a pending/pinned
            // selection held over from the previous identity.
            pendingReconciledProfileId = null
            manualSelectedServerId = null
            primarySelectionOnly = false
        }
    }
}
