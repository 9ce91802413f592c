/*
 * Exercises SiteInfo's text export and import, which uses [SITEINFO] blocks of KEY=VALUE lines. It
 * also covers parcel round trips, MAC normalisation, merging of discovered device info, the
 * password encodings and their failure cases, and the defaults for blank values. The last test
 * shows DeviceStore reading the same export format back from its file and finding sites by title.
 */
package com.zennenor.android.rasmobile.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import com.zennenor.android.rasmobile.AppInfo;
import com.zennenor.android.rasmobile.redx.TwoFactorAuthenticator.TfaStatus;
import com.zennenor.android.rasmobile.util.CipherUtils;
import com.zennenor.android.redx.RDeviceInfo;
import com.zennenor.android.redx.util.REncryptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SiteInfoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every optional field is set to a non-default value, so a round trip that dropped any of them
     * would fail.
     */
    private static SiteInfo site() {
        // Uses the eleven-argument create, which also takes an admin port: port 9000, search 9000,
        // audio 9001, admin 9002. The MAC is given in mixed case with hyphens.
        SiteInfo site = SiteInfo.create("Lobby", "admin", "1234", "10.0.0.5", "00-1a-2B-3c-4D-5e", true, 9000, 9000, 9001, 9002, true);
        site.setFavorite(true);
        site.setTopMost(true);
        site.setCameraCount(8);
        site.setSupportTfa(true);
        site.setTfaStatus(TfaStatus.Verify.value());
        return site;
    }

    private SiteInfo parse(String text) {
        // Keeps only the first site the exporter parses from the text.
        return (SiteInfo) SiteInfo.SiteInfoExporter.getInstance().parse(context, text).get(0);
    }

    private static void assertSameSite(SiteInfo expected, SiteInfo actual) {
        assertEquals(expected.getTitle(), actual.getTitle());
        assertEquals(expected.getName(), actual.getName());
        assertEquals(expected.getPassword(), actual.getPassword());
        assertEquals(expected.getAddress(), actual.getAddress());
        assertEquals(expected.getMacAddress(), actual.getMacAddress());
        assertEquals(expected.getPort(), actual.getPort());
        assertEquals(expected.getSearchPort(), actual.getSearchPort());
        assertEquals(expected.getAudioPort(), actual.getAudioPort());
        assertEquals(expected.getAdminPort(), actual.getAdminPort());
        assertEquals(expected.getCameraCount(), actual.getCameraCount());
        assertEquals(expected.isUsedVrns(), actual.isUsedVrns());
        assertEquals(expected.isUnity(), actual.isUnity());
        assertEquals(expected.isFavorite(), actual.isFavorite());
        assertEquals(expected.isTopMost(), actual.isTopMost());
        assertEquals(expected.isUsePushService(), actual.isUsePushService());
        assertEquals(expected.isSupportTfa(), actual.isSupportTfa());
        assertEquals(expected.getTfaStatus(), actual.getTfaStatus());
    }

    @Test
    public void exportAndImportGiveBackEveryFieldAndThePassword() {
        SiteInfo site = site();
        String text = site.toExportString(context);
        // The exported text never carries the password in plain form.
        assertFalse(text.contains("1234"));
        assertSameSite(site, parse(text));
        assertSameSite(site, SiteInfo.copy(site));
    }

    @Test
    public void parcelRoundTrip() {
        Parcel parcel = Parcel.obtain();
        site().writeToParcel(parcel, 0);
        // The parcel is rewound to position 0 before reading, because writing leaves the position
        // at the end.
        parcel.setDataPosition(0);
        assertSameSite(site(), SiteInfo.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }

    @Test
    public void macTextWithOrWithoutHyphensAndAWrongLengthMeansNone() {
        SiteInfo site = site();
        // The MAC is stored upper-case without hyphens, and toMacString(true) puts the hyphens
        // back.
        assertEquals("001A2B3C4D5E", site.getMacAddress());
        assertEquals("00-1A-2B-3C-4D-5E", site.toMacString(true));
        assertTrue(site.hasMacAddress());
        // A six-character MAC has the wrong length, so the site has no MAC and reports twelve
        // zeros.
        SiteInfo none = SiteInfo.create("x", "u", "p", "a", "001A2B", false, 1, 2, 3, false);
        assertFalse(none.hasMacAddress());
        assertEquals("000000000000", none.getMacAddress());
        assertFalse(none.isUnity());
    }

    @Test
    public void deviceMergeKeepsPortsTheDeviceLeavesZeroAndAChangedMacResetsTfa() {
        SiteInfo site = site();
        RDeviceInfo device = new RDeviceInfo();
        // The device supplies only a port, so the search and admin ports stay as they were. The
        // MAC bytes match the site's, so the two-factor status stays Verify.
        device.port = 7000;
        device.macAddress = new byte[]{0, 0x1A, 0x2B, 0x3C, 0x4D, 0x5E};
        device.productName.set("NVR");
        SiteInfo.mergeDeviceInfo(site, device);
        assertEquals(7000, site.getPort());
        assertEquals(9000, site.getSearchPort());
        assertEquals(9002, site.getAdminPort());
        assertEquals("NVR", site.getProductName());
        assertEquals(TfaStatus.Verify.value(), site.getTfaStatus());
        // A different MAC resets the status to Register. fromDeviceInfo prints the bytes as two
        // hex digits each, so 1 to 6 become "010203040506".
        device.macAddress = new byte[]{1, 2, 3, 4, 5, 6};
        SiteInfo.mergeDeviceInfo(site, device);
        assertEquals(TfaStatus.Register.value(), site.getTfaStatus());
        assertEquals("010203040506", SiteInfo.fromDeviceInfo(device).getMacAddress());
    }

    @Test
    public void passwordCodecsAndTheirFailures() throws Exception {
        String text = site().toExportString(context);
        // Replacing the Base64 title in the export leaves the password undecoded: the parsed value
        // is the Base64 of the old title followed by the password.
        String renamed = text.replace(REncryptor.encodeBase64("Lobby"), REncryptor.encodeBase64("Hall"));
        String stillEncoded = parse(renamed).getPassword();
        assertEquals("Lobby1234", REncryptor.decodeBase64(stillEncoded));

        // Captures the single-line value of the PASSWORD_WITH_BASE64 key.
        String cipher = text.replaceAll("(?s).*PASSWORD_WITH_BASE64=([^\n]*).*", "$1");
        // A value encrypted under another key is kept as the password, unchanged.
        String otherKey = CipherUtils.encrypt(context, "another key", "secret");
        assertEquals(otherKey, parse(text.replace(cipher, otherKey)).getPassword());

        // The legacy PASSWORD key is decrypted with the package name, and the title prefix is
        // removed, leaving "4321". A value that does not decrypt under that key gives an empty
        // password.
        String legacy = CipherUtils.encrypt(context, AppInfo.getPackageName(), "Lobby4321");
        assertEquals("4321", parse("[SITEINFO]\nNAME=Lobby\nPASSWORD=" + legacy + "\n[/SITEINFO]").getPassword());
        assertEquals("", parse("[SITEINFO]\nNAME=Lobby\nPASSWORD=" + otherKey + "\n[/SITEINFO]").getPassword());
    }

    @Test
    public void blankValuesKeepTheDefaultsAndOnlyZeroIsFalse() {
        // A blank PORT keeps the default 8016. USEDVRNS=false still reads as true, because only 0
        // turns a flag off.
        SiteInfo site = parse("[SITEINFO]\nNAME=a\nPORT= \nUSEDVRNS=false\nIS_UNITY=0\n[/SITEINFO]");
        assertEquals(8016, site.getPort());
        assertTrue(site.isUsedVrns());
        assertFalse(site.isUnity());
        assertNull(SiteInfo.getSiteProvider().createCxDemo());
    }

    @Test
    public void deviceStoreFindsTheStoredSitesByKey() throws Exception {
        // Both sites are written into the store file, so DeviceStore lists two and finds Gate by
        // its title.
        Files.write(DeviceStore.getFile(context).toPath(),
                (site().toExportString(context) + SiteInfo.create("Gate", "u", "p", "10.0.0.6", "", false, 1, 2, 3, false)
                        .toExportString(context)).getBytes("UTF-8"));
        assertEquals(2, DeviceStore.getInstance().getDevices().size());
        assertEquals("10.0.0.6", DeviceStore.getInstance().findDevice("Gate").getAddress());
        assertNull(DeviceStore.getInstance().findDevice("Nowhere"));
    }
}
