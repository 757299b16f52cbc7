/*
 * Registers the technician entity type under the datacenter namespace and attaches its attribute
 * set to the mod event bus. register must be given the mod bus so both the deferred register and
 * the attribute listener are hooked; TECHNICIAN.get() is read only inside the listener, after the
 * registry has been filled.
 */
package com.example.datacenter.registry;

import com.example.datacenter.staff.TechnicianEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's entities: the technician hired at a workstation. */
public class ModEntities {

    /**
     * Holds entries until register attaches it to the bus; reading TECHNICIAN before then would
     * fail.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "datacenter");

    /** Player-sized; never spawns naturally. */
    public static final DeferredHolder<EntityType<?>, EntityType<TechnicianEntity>> TECHNICIAN =
            ENTITY_TYPES.register("technician", () -> EntityType.Builder.of(TechnicianEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.95F)
                    .clientTrackingRange(10)
                    .build("technician"));

    private ModEntities() {
    }

    /**
     * Call once while the mod is constructed; the listener is added beside the register so the
     * attributes are in place whenever the creation event fires.
     */
    public static void register(IEventBus modEventBus) {
        ENTITY_TYPES.register(modEventBus);
        // A living entity type without attributes cannot be spawned.
        modEventBus.addListener((EntityAttributeCreationEvent event) ->
                event.put(TECHNICIAN.get(), TechnicianEntity.createAttributes().build()));
    }
}
