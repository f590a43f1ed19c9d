package com.bririmex.core;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.res.AssetManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StoreAndFilesTest {

	@After
	public void tearDown() {
		AppHost.stop();
	}

	/** Adds a tiny apk holding assets/system_config.txt to the assets, for this test only. */
	static void addSystemConfig(AssetManager assets, String text) throws Exception {
		File apk = File.createTempFile("system_config", ".apk");
		apk.deleteOnExit();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("assets/system_config.txt"));
			zip.write(text.getBytes());
		}
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
	}

	static File dataFile(String name, byte[] content) throws Exception {
		File file = new File(ASCore.core.context().getDir("data", Context.MODE_PRIVATE), name);
		Files.write(file.toPath(), content);
		return file;
	}

	static Object[] lastImage() {
		List<Object[]> images = ShadowASNativeCore.calls("setImageData");
		Object[] image = images.get(images.size() - 1);
		return new Object[] {image[0], image[1], image[2], image[3], ((int[]) image[4]).length};
	}

	// job 3: a system_config.txt naming huawei makes the store HUAWEI, for the app and the engine's init
	@Test
	public void systemConfigNamingHuaweiPicksHuawei() throws Exception {
		addSystemConfig(RuntimeEnvironment.getApplication().getAssets(), "Huawei AppGallery");
		AppHost.start();

		assertEquals(ASCore.HUAWEI, ShadowASNativeCore.calls("init").get(0)[0]);
		assertEquals(ASCore.HUAWEI, ASCore.core.system());
	}

	// job 3: huawei before samsung before amazon, any case; other text is ANDROID
	@Test
	public void systemConfigRules() throws Exception {
		AppHost.start();
		String[] configs = {"amazon samsung", "AMAZON", "samsung huawei", "galaxy store"};
		int[] systems = {ASCore.SAMSUNG, ASCore.AMAZON, ASCore.HUAWEI, ASCore.ANDROID};
		for (int i = 0; i < configs.length; i++) {
			addSystemConfig(ASCore.core.context().getAssets(), configs[i]);
			ASCore.core.setupSystemConfig();
			assertEquals(configs[i], systems[i], ASCore.core.system());
		}
	}

	// job 4: assets read as text and bytes, names probed by extension, downloads found in the data dir
	@Test
	public void readsAssetsAndDownloadedFiles() throws Exception {
		AppHost.start();
		assertEquals("hello", ASCore.readFile("files_note"));
		assertArrayEquals(new byte[] {0, 1, 2, -1}, ASCore.readBinFile("files_data.dat"));
		assertTrue(ASCore.fileExists("files_note.txt"));
		assertFalse(ASCore.fileExists("files_none.txt"));

		File file = dataFile("files_dl.txt", "fresh".getBytes());
		assertEquals(file.getAbsolutePath(), ASCore.getAssetsName("files_dl.txt"));
		assertEquals("fresh", ASCore.readFile("files_dl.txt"));
		assertArrayEquals("fresh".getBytes(), ASCore.readBinFile("files_dl.txt"));
		assertTrue(ASCore.fileExists("files_dl.txt"));
	}

	// job 4: probing order (.jpg before .txt), assets before downloads, missing names
	@Test
	public void fileNameRules() throws Exception {
		AppHost.start();
		assertEquals("files_pick.jpg", ASCore.getAssetsName("files_pick"));
		assertEquals("txt", ASCore.readFile("files_pick.txt"));
		dataFile("files_note.txt", "other".getBytes());
		assertEquals("hello", ASCore.readFile("files_note.txt"));
		assertEquals("files_none", ASCore.getAssetsName("files_none"));
		assertEquals("", ASCore.readFile("files_none"));
		assertEquals(0, ASCore.readBinFile("files_none").length);
	}

	// job 5: a 3x5 image reaches the engine stretched to 4x8; a text texture keeps its size
	@Test
	public void loadsImagesAndTextTextures() {
		AppHost.start();
		assertTrue(ASCore.loadImage("images_3x5"));
		assertArrayEquals(new Object[] {3, 5, 4, 8, 32}, lastImage());
		int[] pixels = (int[]) ShadowASNativeCore.calls("setImageData").get(0)[4];
		assertEquals(0xFFFF0000, pixels[31]);

		assertTrue(ASCore.loadTextTexture("Hi", 60, 20, 12));
		assertArrayEquals(new Object[] {60, 20, 60, 20, 1200}, lastImage());
	}

	// job 5: sample sizes 1, 2, 4 only; images from the data dir; missing image and empty text
	@Test
	public void imageRules() throws Exception {
		AppHost.start();
		ASCore.setInSampleSize(2);
		ASCore.loadImage("images_8x4.png");
		assertArrayEquals(new Object[] {4, 2, 4, 2, 8}, lastImage());
		ASCore.setInSampleSize(3);
		ASCore.loadImage("images_8x4.png");
		assertArrayEquals(new Object[] {4, 2, 4, 2, 8}, lastImage());
		ASCore.setInSampleSize(4);
		ASCore.loadImage("images_8x4.png");
		assertArrayEquals(new Object[] {2, 1, 2, 1, 2}, lastImage());
		ASCore.setInSampleSize(1);
		byte[] png = ASCore.readBinFile("images_3x5.png");
		dataFile("images_dl.png", png);
		assertTrue(ASCore.loadImage("images_dl.png"));
		assertArrayEquals(new Object[] {3, 5, 4, 8, 32}, lastImage());

		ShadowASNativeCore.calls.clear();
		assertFalse(ASCore.loadImage("images_none"));
		assertFalse(ASCore.loadTextTexture("", 60, 20, 12));
		assertTrue(ShadowASNativeCore.calls("setImageData").isEmpty());
	}

	// job 6: strings, ints and doubles saved and loaded; an int read of 2.7 gives 2
	@Test
	public void savesAndLoadsSettings() {
		AppHost.start();
		ASCore.saveSetting("name", "Ann");
		ASCore.saveSetting("level", 7);
		ASCore.core.saveSetting("speed", 2.7);

		assertEquals("Ann", ASCore.loadSetting("name", "", false));
		assertEquals(7, ASCore.loadSetting("level", 0, false));
		assertEquals(2.7, ASCore.core.loadSetting("speed", 0.0), 1e-6);
		assertEquals(2, ASCore.loadSetting("speed", 0, false));
	}

	// job 6: the default file is "Core", setSettingName switches it, setIfNoExists stores the default
	@Test
	public void settingRules() {
		AppHost.start();
		ASCore.saveSetting("name", "Ann");
		assertEquals("Ann", ASCore.core.context().getSharedPreferences("Core", 0).getString("name", ""));
		ASCore.setSettingName("Other");
		assertEquals("none", ASCore.loadSetting("name", "none", false));
		assertEquals(5, ASCore.loadSetting("fresh", 5, true));
		assertEquals(5, ASCore.loadSetting("fresh", 9, false));
		ASCore.setSettingName("Core");
		assertEquals("Ann", ASCore.loadSetting("name", "", false));
		assertEquals(9, ASCore.loadSetting("fresh", 9, false));
	}
}
