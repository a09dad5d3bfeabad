/*
 * Stand-in for the vendor's UDRM agent library (com.quarolix.udrm.util.LibUDRMPlayer, a native DRM
 * agent), which no registry serves. Only the members LibUDRM and UDRMPlaylistProxy call, static
 * and instance, written from those call sites.
 *
 * The real agent binds the device with the vendor's licence server, which cannot be had. So this
 * stand-in refuses every binding: UDRMAgentBindDevice, UDRMAgentCheckBindStatus and
 * UDRMAgentCheckDeviceStatus answer ERROR (-1, which UDRMPlaylistProxy maps to -4; any non-zero
 * value is a failure to UDRMPlayService, which keeps retrying), and UDRMAgentGetDebugError answers
 * ERROR as well with a message saying so (UDRMPlaylistProxy.bindUdrmAgent returns that code). It
 * touches no network, writes no file, makes no key or DRM id and starts no agent: calls that would
 * need the licence, the native player or an agent answer ERROR; getters answer 0 or nothing; calls
 * that only store a setting (environment, log, device path, listener, deinit) answer 0.
 */
package com.quarolix.udrm.util;

import android.content.Context;
import android.view.SurfaceHolder;

import java.nio.charset.Charset;

/**
 * One eagerly built instance is shared, and getInstance hands it back without ever throwing the
 * LibUDRMException it declares. No method keeps state between calls, and mLibUDRMInstance stays 0.
 * UDRMAgentGetDebugError is the only call that fills a caller's buffer. It copies as many message
 * bytes as fit within both the array and a non-negative capacity in slot 0. For example, a 10-byte
 * array with capacity 4 receives 4 bytes, and 4 is stored in slot 1.
 */
public class LibUDRMPlayer {

    private static final int OK = 0;
    private static final int ERROR = -1;
    /** UDRMAgentOTTGetPlayState's "nothing special" state (LibMediaPlayer.PLAY_STATE_NoTHINGSPECIAL). */
    private static final int PLAY_STATE_NOTHING_SPECIAL = 0;
    private static final String BIND_REFUSED_MESSAGE =
            "UDRM device binding refused: no licence server is available to this agent";

    private static final LibUDRMPlayer INSTANCE = new LibUDRMPlayer();

    /** Handle of the native player instance; there is none here. */
    public int mLibUDRMInstance = 0;

    private LibUDRMPlayer() {
    }

    public static LibUDRMPlayer getInstance() throws LibUDRMException {
        return INSTANCE;
    }

    // ---------------------------------------------------------------- static calls

    public static void useIOMX(boolean iomxOn) {
    }

    public static void useIOMX(Context context) {
    }

    public static int[] fetch_cpu_info() {
        return new int[0];
    }

    public static int initVout() {
        return ERROR;
    }

    public static int resizeVout(int desktopWidth, int desktopHeight) {
        return ERROR;
    }

    public static int pauseVout(int desktopWidth, int desktopHeight) {
        return ERROR;
    }

    public static int resumeVout(int desktopWidth, int desktopHeight) {
        return ERROR;
    }

    public static int render() {
        return ERROR;
    }

    public static int releaseVout() {
        return ERROR;
    }

    public static int SetScaleMode(int mode) {
        return ERROR;
    }

    public static int UDRMClientUnbindAllDevice(String userName, String password) {
        return ERROR;
    }

    public static int UDRMEPGSaveToFile(String filePath) {
        return ERROR;
    }

    public static int UDRMEPGLoadFromFile(String filePath) {
        return ERROR;
    }

    public static int UDRMImageEnhancement(int mode, int de, int sha, int shm, double strength,
            int cole, int hist, double brightness, double contrast, double hue, double saturation) {
        return ERROR;
    }

    public static void UDRMEPGGetPresentEventById(int id, byte[] buffer, int[] length) {
    }

    public static void UDRMEPGGetFollowingEventById(int id, byte[] buffer, int[] length) {
    }

    public static void UDRMEPGFilePath(String path) {
    }

    public static void nativeOnCreate() {
    }

    public static void nativeOnResume() {
    }

    public static void nativeOnPause() {
    }

    public static void nativeOnStop() {
    }

    public static int StartM3u8TSSplitterServer(String tsUri, String svrHost, int svrPort,
            int chunkSize, String json) {
        return ERROR;
    }

    public static int StopM3u8TSSplitterServer() {
        return ERROR;
    }

    public static int GetM3u8TSSplitterServerUriState() {
        return ERROR;
    }

    public static long GetNumberOfDataRecvFromWebServer() {
        return 0;
    }

    // ---------------------------------------------------------------- set-up and binding

    public void init() {
    }

    public void nativeInit(boolean isGetNewDRMID) {
    }

    public int UDRMAgentInit() {
        return OK;
    }

    public int UDRMAgentDestroy() {
        return OK;
    }

    public int UDRMAgentInitLog(int logType, int logLevel, String logFile) {
        return OK;
    }

    public int UDRMAgentDeviceLocalPath(String localDevicePath) {
        return OK;
    }

    public int UDRMAgentSetEnv(String accountName, String accountPassword, String macAddr,
            String deviceName, String drmUrl) {
        return OK;
    }

    public int setOnUDRMNotifyListener(UdrmPlayerListener.OnUdrmNotifyListener listener) {
        return OK;
    }

    public int UDRMAgentBindDevice(String accountName, String accountPassword, String macAddr,
            String deviceName) {
        return ERROR;
    }

    public int UDRMAgentCheckBindStatus() {
        return ERROR;
    }

    public int UDRMAgentCheckDeviceStatus() {
        return ERROR;
    }

    public int UDRMAgentGetBindedDeviceList(String accountName, byte[] deviceList) {
        return ERROR;
    }

    public int UDRMAgentUnbindDevice(String accountName, String accountPassword, String drmId,
            String macAddr, String deviceName) {
        return ERROR;
    }

    /**
     * Slot 0 of the length array gives the buffer's capacity, slot 1 receives the length written
     * (as UDRMPlaylistProxy reads it). Answers ERROR: the device is never bound.
     */
    public int UDRMAgentGetDebugError(byte[] errorMsgDebug, int[] errorMsgDebugLength) {
        if (errorMsgDebug != null && errorMsgDebugLength != null && errorMsgDebugLength.length > 1) {
            byte[] message = BIND_REFUSED_MESSAGE.getBytes(Charset.forName("UTF-8"));
            int length = Math.min(message.length, errorMsgDebug.length);
            if (errorMsgDebugLength[0] >= 0) {
                length = Math.min(length, errorMsgDebugLength[0]);
            }
            System.arraycopy(message, 0, errorMsgDebug, 0, length);
            errorMsgDebugLength[1] = length;
        }
        return ERROR;
    }

    public int UDRMAgentGetLastError(byte[] errorMsg, int[] errorMsgLength) {
        return ERROR;
    }

    public int UDRMPlayerGetLastError(byte[] errorMsg, int[] errorMsgLength) {
        return ERROR;
    }

    public int UDRMAgentGetDRMVersion(byte[] drmVersion, int[] drmVersionLength) {
        return ERROR;
    }

    public int UDRMAgentGetDRMDeviceType() {
        return ERROR;
    }

    public int UDRMAgentGetDRMID(byte[] drmId, int[] length) {
        return ERROR;
    }

    public int UDRMAgentGetCertCommonName(byte[] commonName, int[] commonNameLength) {
        return ERROR;
    }

    public int UDRMAgentGetCertValidTime(byte[] validFrom, int[] validFromLength, byte[] validTo,
            int[] validToLength) {
        return ERROR;
    }

    public int UDRMAgentGetDRMStage(byte[] drmStage, int[] drmStageLength) {
        return ERROR;
    }

    public int UDRMAgentSetNetworkStatus(int status) {
        return ERROR;
    }

    // ---------------------------------------------------------------- local agents (none start)

    public int BackgroundAgentSetAuthorizationURL(int formatType, int flag, String authorizationUrl) {
        return ERROR;
    }

    public int BackgroundAgentInit(int formatType, String playUrl, int port) {
        return ERROR;
    }

    public int BackgroundAgentGetPort(int formatType) {
        return ERROR;
    }

    public int BackgroundAgentDeinit(int formatType) {
        return OK;
    }

    public int M3U8ChunkedAgentSetAuthorizationURL(String authorizationUrl) {
        return ERROR;
    }

    public int M3U8ChunkedAgentInit(String playUrl, int port) {
        return ERROR;
    }

    public int M3U8ChunkedAgentGetPort() {
        return ERROR;
    }

    public int M3U8ChunkedAgentDeinit() {
        return OK;
    }

    public long M3U8ChunkedAgentGetDuration() {
        return 0;
    }

    public long M3U8ChunkedAgentGetInitialPlaybackTime() {
        return 0;
    }

    public int M3U8ChunkedAgentSetInitialPlaybackTime(long initialPlaybackTime) {
        return ERROR;
    }

    // ---------------------------------------------------------------- native player (none plays)

    public void setDisplay(SurfaceHolder holder) {
    }

    public boolean useIOMX() {
        return false;
    }

    public boolean isPlaying() {
        return false;
    }

    public int UDRMAgentOTTStart(String accountName, String accountPassword, String macAddr,
            String deviceName, String playUrl, String authorizationUrl, int instance) {
        return ERROR;
    }

    public void UDRMAgentOTTStop() {
    }

    public void UDRMAgentOTTpause() {
    }

    public int UDRMAgentOTTGetPlayState() {
        return PLAY_STATE_NOTHING_SPECIAL;
    }

    public int UDRMAgentOTTGetBufferingPostion() {
        return 0;
    }

    public long UDRMClientOTTGetCurrentPlaybackTime() {
        return 0;
    }

    public long UDRMClientOTTGetInitialPlaybackTime() {
        return 0;
    }

    public long UDRMClientOTTGetDuration() {
        return 0;
    }

    public int UDRMClientOTTSetCurrentPlaybackTime(long currentPlaybackTime) {
        return ERROR;
    }

    public int UDRMClientOTTSetInitialPlaybackTime(long initialPlaybackTime) {
        return ERROR;
    }

    public int UDRMClientOTTSetBackwardTime(long backwardTime) {
        return ERROR;
    }

    public int UDRMAgentSetDeinterlace(int mode) {
        return ERROR;
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    // ---------------------------------------------------------------- program search and network admin

    public int UDRMProgramSearchSetEnv(String freqPath, String filterPath, String filterId) {
        return ERROR;
    }

    public int UDRMProgramSearchStartup(String host, int port, int mode, int freq, int qam,
            int rate, int timeout) {
        return ERROR;
    }

    public int UDRMProgramSearchS2Startup(int searchMode, String sourceUrl, int urlLen) {
        return ERROR;
    }

    public int UDRMProgramSearchShutdown(int reserved) {
        return OK;
    }

    public int UDRMProgramSearchGetItemsJson(int startPos, int num, byte[] buffer, int[] length,
            String info) {
        return ERROR;
    }

    public int UDRMProgramSearchGetItemsJsonTotal(int startPos, int num, byte[] buffer,
            int[] length, String info) {
        return ERROR;
    }

    public int UDRMProgramSearchGetItemCount() {
        return 0;
    }

    public int UDRMProgramSearchGetItemCountTotal() {
        return 0;
    }

    public float UDRMProgramSearchGetProcessingProgress() {
        return 0f;
    }

    public void UDRMSearchLoadData(String fileName) {
    }

    public void UDRMSearchSaveData(String fileName) {
    }

    public int UDRMNetworkAdminConfigSave(String networkPath) {
        return ERROR;
    }

    public int UDRMNetWorkAdminConfigRead(String networkPath, byte[] customUri,
            int[] customUriLength, byte[] localUri, int[] localUriLength, byte[] multicastUri,
            int[] multicastUriLength, byte[] linkMulticast, int[] linkMulticastLength) {
        return ERROR;
    }

    public int UDRMNetworkAdminLinkSet(int linkMode, String linkUri, String linkMulticast) {
        return ERROR;
    }

    public int UDRMNetworkAmdinLinkIsMCReady() {
        return ERROR;
    }

    public int UDRMNetworkAdminLinkGet(byte[] linkUri, int[] linkLength) {
        return ERROR;
    }

    public int UDRMNetworkAdminMulticastThreadExit() {
        return OK;
    }

    public int UDRMM3u8RecvDataFlag() {
        return 0;
    }
}
