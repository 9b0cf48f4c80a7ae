/*
 * Copies the built descriptor with its SettingName changed to MOTOV3 and checks that the game
 * takes that phone's 220-pixel screen height and its left soft key code, -22, which here opens the
 * help page naming the right soft key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

public class PhoneSettingsTest {

    @Test
    public void settingNamePicksKeysLabelsAndScreen() throws Exception {
        Path jad = Paths.get("target/motov3.jad");
        String text = new String(Files.readAllBytes(Paths.get(Game.JAD)), StandardCharsets.UTF_8);
        Files.write(jad, text.replace("SettingName: NokiaS60", "SettingName: MOTOV3").getBytes(StandardCharsets.UTF_8));
        Game game = new Game(jad.toString());
        assertEquals(220, GameCanvas.screenHeight);
        game.press(Game.FIRE, Game.DOWN, Game.DOWN);
        // this phone's left soft key opens the help page, whose usage names the right soft key
        game.press(-22);
        assertEquals(2, game.num("menuMode"));
        assertTrue(Arrays.asList((String[]) game.get("helpText")).contains("右软键:选择菜单"));
    }
}
