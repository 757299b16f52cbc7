// Stand-in for NeoForge's FluidType: the shared properties of a fluid's source and flowing forms.
package net.neoforged.neoforge.fluids;

/**
 * No getters here: the settings are stored but, unlike NeoForge, cannot be read back.
 */
public class FluidType {
    private final String descriptionId;
    private final int temperature;
    private final int density;
    private final int viscosity;
    private final boolean canConvertToSource;

    public FluidType(Properties properties) {
        this.descriptionId = properties.descriptionId;
        this.temperature = properties.temperature;
        this.density = properties.density;
        this.viscosity = properties.viscosity;
        this.canConvertToSource = properties.canConvertToSource;
    }

    /**
     * Gives the description id, whereas NeoForge prints the type's registry name.
     */
    @Override
    public String toString() {
        return descriptionId;
    }

    public static final class Properties {
        private String descriptionId = "fluid";
        private int temperature = 300;
        private int density = 1000;
        private int viscosity = 1000;
        private boolean canConvertToSource;

        private Properties() {
        }

        public static Properties create() {
            return new Properties();
        }

        public Properties descriptionId(String descriptionId) {
            this.descriptionId = descriptionId;
            return this;
        }

        /** In kelvin. */
        public Properties temperature(int temperature) {
            this.temperature = temperature;
            return this;
        }

        public Properties density(int density) {
            this.density = density;
            return this;
        }

        public Properties viscosity(int viscosity) {
            this.viscosity = viscosity;
            return this;
        }

        public Properties canConvertToSource(boolean canConvertToSource) {
            this.canConvertToSource = canConvertToSource;
            return this;
        }
    }
}
