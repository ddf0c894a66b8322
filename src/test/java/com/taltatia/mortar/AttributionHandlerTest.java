package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import engine.EngineLog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttributionHandlerTest {
	@Test
	public void attributionFileIsHandedOverOnceThenDeleted() throws Exception {
		TestSupport.reset();
		File file = new File(TestSupport.create(TestSupport.launch(null, null)).get().getFilesDir(), "engine/installedViaCampaign.txt");
		AttributionHandler.CheckForAttribution();
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "media_source=spring&campaign=c1".getBytes("US-ASCII"));
		AttributionHandler.CheckForAttribution();
		AttributionHandler.CheckForAttribution();
		assertEquals("[AttributionHandler.HandleAttributionNative(media_source=spring&campaign=c1)]", EngineLog.startingWith("AttributionHandler.").toString());
		assertFalse(file.exists());
	}
}
