/*
 * Unit-tests three rules without the portal: the download and update flags from
 * Utils.checkDownloaded, colour scaling by Utils.manipulateColor, and how DefaultSubscriber logs
 * each kind of error.
 */
package eu.weldador.safeguarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import eu.weldador.safeguarding.api.DefaultSubscriber;
import eu.weldador.safeguarding.api.NoConnectivityException;
import eu.weldador.safeguarding.api.beans.File;
import eu.weldador.safeguarding.utils.Utils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void checkDownloadedFlagsFilesOnDiskAndChangedDates() throws Exception {
        Path dir = Files.createTempDirectory("downloads");
        // The file is saved with a real space while the bean's path has %20, which proves the name
        // is decoded.
        Files.write(dir.resolve("Child Protection.pdf"), new byte[]{1});
        Files.write(dir.resolve("b.pdf"), new byte[]{1});
        File spaced = new File("Spaced", "/docs/Child%20Protection.pdf", "2026-02-01");
        File same = new File("Same", "/docs/b.pdf", "2026-01-01");
        File missing = new File("Missing", "/docs/c.pdf", "2026-01-01");
        File[] files = {spaced, same, missing};

        // The same array comes back, and with a null map nothing is updateable.
        assertEquals(files, Utils.checkDownloaded(files, dir + "/", null));
        assertTrue(spaced.is_downloaded() && same.is_downloaded());
        assertFalse(missing.is_downloaded() || spaced.is_updateable());

        // A saved copy with an older date marks the downloaded file updateable.
        Utils.checkDownloaded(files, dir + "/", Collections.singletonMap("Spaced", new File("Spaced", "", "2026-01-01")));
        assertTrue(spaced.is_updateable());
        // The map no longer holds Spaced, so its flag is reset, and Same has a matching date.
        Utils.checkDownloaded(files, dir + "/", Collections.singletonMap("Same", new File("Same", "", "2026-01-01")));
        assertFalse(same.is_updateable() || spaced.is_updateable());
        // A differing date cannot flag a file that has no local copy.
        Utils.checkDownloaded(files, dir + "/", Collections.singletonMap("Missing", new File("Missing", "", "2020-01-01")));
        assertFalse(missing.is_updateable());
    }

    @Test
    public void manipulateColorScalesRgbAndKeepsAlpha() {
        // The channels 0x64, 0x80 and 0xC8 halve to 0x32, 0x40 and 0x64, while alpha 0x80 stays.
        assertEquals(0x80324064, Utils.manipulateColor(0x806480C8, 0.5f));
    }

    @Test
    public void defaultSubscriberLogsEachKindOfError() {
        DefaultSubscriber<Object> subscriber = new DefaultSubscriber<>();
        subscriber.onError(new NoConnectivityException());
        subscriber.onError(new HttpException(Response.error(500, ResponseBody.create(MediaType.get("text/plain"), ""))));
        subscriber.onError(new IllegalStateException());
        subscriber.onError(new RuntimeException("bad"));
        // Only the text before the first colon is compared. Four errors give six entries, so some
        // errors log more than one line.
        List<String> logs = ShadowLog.getLogsForTag("PRIMA").stream().map(log -> log.msg.split(":")[0]).collect(Collectors.toList());
        assertEquals(java.util.Arrays.asList("HttpException Error", "Timeout", "HttpException Error", "Other Error",
                "ConversionError", "Other Error"), logs);
    }
}
