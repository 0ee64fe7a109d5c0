/*
 * Builds two dependency-injection modules from their definition lambdas and keeps them in one
 * list, view models first, so both can be loaded into the container together.
 */
package app.di;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.koin.core.module.Module;
import org.koin.dsl.ModuleKt;

public final class AppModules {

    public static final Module viewModelModule = ModuleKt.module(false, false, ViewModelModuleDef.INSTANCE);

    public static final Module serviceModule = ModuleKt.module(false, false, ServiceModuleDef.INSTANCE);

    public static final List<Module> allModules = CollectionsKt.listOf(viewModelModule, serviceModule);


    /**
     * Returns the shared list field itself, so every caller sees the same list.
     */
    public static final List<Module> getModules() {
        return allModules;
    }
}
