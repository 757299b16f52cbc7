// Stand-in for Tycoon Calendar's shared calendar: start and pace from the host settings "standin.tycooncalendar.*".
package tycooncalendar.api;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;

import javax.annotation.Nullable;

import net.minecraft.world.level.Level;

public final class CalendarAPI {
    private CalendarAPI() {}

    /** The world's first calendar day, or null when none is set. */
    @Nullable
    public static LocalDate worldStart(Level level) {
        String text = System.getProperty("standin.tycooncalendar.start", "");
        try {
            return text.isBlank() ? null : LocalDate.parse(text.trim());
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** Calendar days per Minecraft day; 0 when none is set. */
    public static int daysPerMinecraftDay() {
        try {
            return Integer.parseInt(System.getProperty("standin.tycooncalendar.pace", "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
