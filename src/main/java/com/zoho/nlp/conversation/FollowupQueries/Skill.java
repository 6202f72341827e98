/*
 * Groups modules under a skill name, kept in insertion order and indexed by name. process passes
 * down to every module and template, filling each template's keys. Modules that share a name all
 * stay in the list, but the name index keeps only the last one added.
 */
package com.zoho.nlp.conversation.FollowupQueries;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Skill {

    private String name;

    private List<Module> modulesArr;

    private Map<String, Module> modules;

    public Skill(String name) {
        this.name = name;
        this.modulesArr = new ArrayList<>();
        this.modules = new HashMap<>();
    }

    public String getName() {
        return name;
    }

    public List<Module> getModules() {
        return modulesArr;
    }

    public void addModule(Module module) {
        this.modulesArr.add(module);
        this.modules.put(module.getName(), module);
    }

    /**
     * Returns null for an unknown module name.
     */
    public Module getModule(String module) {
        return modules.get(module);
    }

    public void process() {
        for (Module module : modulesArr) {
            module.process();
            modules.put(module.getName(), module);
        }
    }
}
