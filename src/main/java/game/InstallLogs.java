/*
 * Keeps one process-wide install record. The first call reads it through the given cipher from the
 * file or its backup. If neither read yields a record, it creates a fresh one, saves it and logs
 * an analytics event with its uuid and start time. Later calls return the cached record without
 * touching disk.
 */
package game;

import app.util.Analytics;
import app.util.FileSystems;
import app.xml.Cipher;
import app.xml.XmlFiles;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class InstallLogs {
    private static SessionInfo installLog;
    private static final com.google.code.microlog4android.Logger log = com.google.code.microlog4android.LoggerFactory.getLogger(InstallLogs.class);
    private static final File installFile = FileSystems.resolvePath("config/installation.txt");
    private static final File backupFile = FileSystems.resolvePath("config/installation.bak");

    /**
     * Static and synchronized, so concurrent first calls cannot both create and save a record.
     */
    public static synchronized SessionInfo loadOrCreateInstallLog(Cipher cipher) {
        // The assignment inside the condition caches whatever readWithBackup returns, and only a
        // null result enters the creation branch.
        if (installLog == null && (installLog = (SessionInfo) XmlFiles.readWithBackup(backupFile, installFile, SessionInfo.SERIALIZER, cipher)) == null) {
            try {
                log.info("Generating install log " + installFile);
                installLog = SessionInfo.create();
                XmlFiles.writeObject(backupFile, installFile, installLog, SessionInfo.SERIALIZER, cipher);
                Map params = new LinkedHashMap();
                params.put("randomUuid", String.valueOf(installLog.getUuid()));
                params.put("systemTime", String.valueOf(installLog.getStartTime()));
                Analytics.logEvent("createInstallLog", params);
            } catch (Exception e) {
                log.error("Failed to generate and save installation log " + installFile, e);
            }
        }
        return installLog;
    }
}
