// Stand-in host's game-test runner: runs each @GameTest of a @GameTestHolder class on a fresh area of a level.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

public final class GameTestRunner {
    /** Side length of a test area; areas are laid out along X with a gap between them. */
    public static final int AREA_SIZE = 8;
    private static final int SPACING = AREA_SIZE + 8;

    private GameTestRunner() {
    }

    /** One test's outcome; {@code failure} is null when it passed. */
    public record Result(String name, String template, Throwable failure) {
        public boolean passed() {
            return failure == null;
        }
    }

    /** The @GameTest methods of a holder class, in name order. */
    public static List<Method> testsOf(Class<?> holder) {
        if (!holder.isAnnotationPresent(GameTestHolder.class)) {
            throw new IllegalArgumentException(holder + " carries no @GameTestHolder");
        }
        List<Method> out = new ArrayList<>();
        for (Method m : holder.getDeclaredMethods()) {
            if (m.isAnnotationPresent(GameTest.class) && Modifier.isStatic(m.getModifiers())
                    && m.getParameterCount() == 1 && m.getParameterTypes()[0] == GameTestHelper.class) {
                out.add(m);
            }
        }
        out.sort(Comparator.comparing(Method::getName));
        return out;
    }

    /** The test name as the game forms it: namespace-free class name, dot, method name, lower case. */
    public static String testName(Method m) {
        return (m.getDeclaringClass().getSimpleName() + "." + m.getName()).toLowerCase(Locale.ROOT);
    }

    /** The structure name a test asks for, with the class-name prefix unless the holder turns it off. */
    public static String templateName(Method m) {
        Class<?> holder = m.getDeclaringClass();
        String namespace = holder.getAnnotation(GameTestHolder.class).value();
        String template = m.getAnnotation(GameTest.class).template();
        PrefixGameTestTemplate prefix = m.getAnnotation(PrefixGameTestTemplate.class);
        if (prefix == null) prefix = holder.getAnnotation(PrefixGameTestTemplate.class);
        boolean prefixed = prefix == null || prefix.value();
        String path = template.isEmpty() ? m.getName().toLowerCase(Locale.ROOT) : template;
        return namespace + ":" + (prefixed ? holder.getSimpleName().toLowerCase(Locale.ROOT) + "." + path : path);
    }

    /** Runs every test of the holder, each in its own fresh area, and returns the outcomes. */
    public static List<Result> run(ServerLevel level, Class<?> holder) {
        List<Result> results = new ArrayList<>();
        int index = 0;
        for (Method m : testsOf(holder)) {
            BlockPos origin = new BlockPos(index++ * SPACING, 0, 0);
            results.add(runOne(level, m, origin));
        }
        return results;
    }

    /** Prepares the area (air over a stone floor), then calls the test; a test must call succeed() to pass. */
    public static Result runOne(ServerLevel level, Method m, BlockPos origin) {
        prepareArea(level, origin);
        GameTestHelper helper = new GameTestHelper(level, origin);
        Throwable failure = null;
        try {
            m.setAccessible(true);
            m.invoke(null, helper);
            if (!helper.hasSucceeded()) failure = new AssertionError("test ended without succeed()");
        } catch (InvocationTargetException e) {
            failure = e.getCause();
        } catch (ReflectiveOperationException e) {
            failure = e;
        }
        return new Result(testName(m), templateName(m), failure);
    }

    /** An empty area: a stone floor at relative y 0, air above it, no items left lying around. */
    private static void prepareArea(ServerLevel level, BlockPos origin) {
        for (int x = 0; x < AREA_SIZE; x++) {
            for (int z = 0; z < AREA_SIZE; z++) {
                for (int y = AREA_SIZE - 1; y >= 1; y--) {
                    level.setBlock(origin.offset(x, y, z), Blocks.AIR.defaultBlockState(), 2 | 16);
                }
                level.setBlock(origin.offset(x, 0, z), Blocks.STONE.defaultBlockState(), 2 | 16);
            }
        }
        AABB area = new AABB(origin.getX(), origin.getY(), origin.getZ(), origin.getX() + AREA_SIZE,
                origin.getY() + AREA_SIZE, origin.getZ() + AREA_SIZE).inflate(2);
        level.getEntitiesOfClass(ItemEntity.class, area).forEach(ItemEntity::discard);
    }
}
