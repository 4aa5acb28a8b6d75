package org.spongepowered.asm.mixin.transformer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.Inject;

/**
 * Stand-in for Mixin's transformer: weaves the mixins of each registered config into their
 * target class as it loads, with ASM. It does what this project's mixins use: @Inject at HEAD or
 * RETURN, the method named through the config's refmap; @Shadow members resolved to the target's
 * own; the mixin's other fields (with their initializers) and methods copied into the target.
 */
public final class MixinTransformer implements Opcodes {
    /** Target internal name to the bytes of the mixins woven into it. */
    private static final Map<String, List<byte[]>> MIXINS = new HashMap<>();
    /** Mixin internal name to its refmap entries. */
    private static final Map<String, JsonObject> REFMAPS = new HashMap<>();

    private MixinTransformer() {}

    public static synchronized void addConfiguration(String config) {
        JsonObject json = readJson(config);
        JsonObject mappings = json.has("refmap")
            ? readJson(json.get("refmap").getAsString()).getAsJsonObject("mappings") : new JsonObject();
        String prefix = json.get("package").getAsString().replace('.', '/') + "/";
        // Both lists are woven wherever this runs; Mixin also reads a server list and applies
        // client only on the client side.
        for (String list : new String[] {"mixins", "client"}) {
            if (!json.has(list)) continue;
            for (JsonElement name : json.getAsJsonArray(list)) {
                byte[] bytes = read(prefix + name.getAsString().replace('.', '/') + ".class");
                ClassNode mixin = parse(bytes);
                REFMAPS.put(mixin.name, mappings.has(mixin.name) ? mappings.getAsJsonObject(mixin.name) : new JsonObject());
                for (Object target : (List<?>) value(find(mixin.invisibleAnnotations, Mixin.class), "value")) {
                    MIXINS.computeIfAbsent(((Type) target).getInternalName(), k -> new ArrayList<>()).add(bytes);
                }
            }
        }
    }

    /**
     * Returns the class woven with its mixins, or the bytes as they are when none targets it.
     */
    public static synchronized byte[] transform(String className, byte[] bytes) {
        List<byte[]> mixins = MIXINS.get(className.replace('.', '/'));
        if (mixins == null) return bytes;
        ClassNode target = parse(bytes);
        for (byte[] mixin : mixins) {
            apply(parse(mixin), target);
        }
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        target.accept(writer);
        return writer.toByteArray();
    }

    private static void apply(ClassNode mixin, ClassNode target) {
        for (FieldNode field : mixin.fields) {
            if (find(field.invisibleAnnotations, Shadow.class) == null) {
                target.fields.add(new FieldNode(field.access, field.name, field.desc, field.signature, field.value));
            }
        }
        for (MethodNode method : mixin.methods) {
            retarget(method, mixin.name, target.name);
            if (method.name.equals("<init>")) {
                // What follows the mixin's super call are its field initializers.
                for (MethodNode constructor : methods(target, "<init>", null)) {
                    MethodInsnNode superCall = superCall(constructor);
                    if (superCall.owner.equals(target.superName)) {
                        constructor.instructions.insert(superCall, copy(method, superCall(method).getNext()));
                    }
                }
            } else if (method.name.equals("<clinit>")) {
                List<MethodNode> clinit = methods(target, "<clinit>", "()V");
                if (clinit.isEmpty()) {
                    target.methods.add(method);
                } else {
                    clinit.get(0).instructions.insert(copy(method, method.instructions.getFirst()));
                }
            } else if (find(method.invisibleAnnotations, Shadow.class) == null) {
                // The handler keeps its own name in the target here, while Mixin renames injected
                // handlers.
                target.methods.add(method);
                AnnotationNode inject = find(method.invisibleAnnotations, Inject.class);
                if (inject != null) {
                    inject(method, inject, target, REFMAPS.get(mixin.name));
                }
            }
        }
    }

    private static void inject(MethodNode handler, AnnotationNode inject, ClassNode target, JsonObject refmap) {
        String at = (String) value((AnnotationNode) ((List<?>) value(inject, "at")).get(0), "value");
        for (Object reference : (List<?>) value(inject, "method")) {
            String selector = refmap.has((String) reference) ? refmap.get((String) reference).getAsString() : (String) reference;
            int paren = selector.indexOf('(');
            int semicolon = selector.indexOf(';');
            if (selector.startsWith("L") && semicolon >= 0 && (paren < 0 || semicolon < paren)) {
                selector = selector.substring(semicolon + 1);
                paren = selector.indexOf('(');
            }
            List<MethodNode> targets = paren < 0 ? methods(target, selector, null)
                : methods(target, selector.substring(0, paren), selector.substring(paren));
            if (targets.isEmpty()) {
                throw new IllegalStateException("No method " + reference + " in " + target.name + " for " + handler.name);
            }
            for (MethodNode method : targets) {
                if (at.equals("HEAD")) {
                    if (method.name.equals("<init>")) {
                        method.instructions.insert(superCall(method), call(handler, method, target.name));
                    } else {
                        method.instructions.insert(call(handler, method, target.name));
                    }
                } else if (at.equals("RETURN")) {
                    for (AbstractInsnNode insn : method.instructions.toArray()) {
                        if (insn.getOpcode() >= IRETURN && insn.getOpcode() <= RETURN) {
                            method.instructions.insertBefore(insn, call(handler, method, target.name));
                        }
                    }
                } else {
                    throw new IllegalStateException("Unsupported injection point " + at + " for " + handler.name);
                }
            }
        }
    }

    /**
     * Calls the handler with the target's arguments when it takes them, and a new callback info of
     * the type its last parameter names.
     */
    private static InsnList call(MethodNode handler, MethodNode method, String owner) {
        InsnList call = new InsnList();
        boolean isStatic = (handler.access & ACC_STATIC) != 0;
        if (!isStatic) call.add(new VarInsnNode(ALOAD, 0));
        Type[] parameters = Type.getArgumentTypes(handler.desc);
        if (parameters.length > 1) {
            int slot = (method.access & ACC_STATIC) != 0 ? 0 : 1;
            for (Type argument : Type.getArgumentTypes(method.desc)) {
                call.add(new VarInsnNode(argument.getOpcode(ILOAD), slot));
                slot += argument.getSize();
            }
        }
        String info = parameters[parameters.length - 1].getInternalName();
        // Mixin builds the info with the target method's name and cancellable flag, and at RETURN
        // with the return value; this builds it with no arguments.
        call.add(new TypeInsnNode(NEW, info));
        call.add(new InsnNode(DUP));
        call.add(new MethodInsnNode(INVOKESPECIAL, info, "<init>", "()V"));
        call.add(new MethodInsnNode(isStatic ? INVOKESTATIC : INVOKESPECIAL, owner, handler.name, handler.desc));
        return call;
    }

    /** Points every reference to the mixin class at the target. */
    private static void retarget(MethodNode method, String mixin, String target) {
        method.localVariables = null;
        for (AbstractInsnNode insn : method.instructions) {
            if (insn instanceof FieldInsnNode field && field.owner.equals(mixin)) {
                field.owner = target;
            } else if (insn instanceof MethodInsnNode call && call.owner.equals(mixin)) {
                call.owner = target;
            } else if (insn instanceof TypeInsnNode type && type.desc.equals(mixin)) {
                type.desc = target;
            } else if (insn instanceof FrameNode frame) {
                if (frame.local != null) Collections.replaceAll(frame.local, mixin, target);
                if (frame.stack != null) Collections.replaceAll(frame.stack, mixin, target);
            }
        }
    }

    /** The straight-line instructions from start up to the method's return. */
    private static InsnList copy(MethodNode method, AbstractInsnNode start) {
        InsnList copy = new InsnList();
        for (AbstractInsnNode insn = start; insn != null && insn.getOpcode() != RETURN; insn = insn.getNext()) {
            if (insn.getOpcode() >= 0) copy.add(insn.clone(Map.of()));
        }
        return copy;
    }

    private static MethodInsnNode superCall(MethodNode constructor) {
        for (AbstractInsnNode insn : constructor.instructions) {
            if (insn.getOpcode() == INVOKESPECIAL && ((MethodInsnNode) insn).name.equals("<init>")) {
                return (MethodInsnNode) insn;
            }
        }
        throw new IllegalStateException("No super call in " + constructor.name);
    }

    private static List<MethodNode> methods(ClassNode target, String name, String desc) {
        List<MethodNode> found = new ArrayList<>();
        for (MethodNode method : target.methods) {
            if (method.name.equals(name) && (desc == null || method.desc.equals(desc))) found.add(method);
        }
        return found;
    }

    private static AnnotationNode find(List<AnnotationNode> annotations, Class<?> type) {
        if (annotations != null) {
            for (AnnotationNode annotation : annotations) {
                if (annotation.desc.equals(Type.getDescriptor(type))) return annotation;
            }
        }
        return null;
    }

    private static Object value(AnnotationNode annotation, String key) {
        for (int i = 0; i < annotation.values.size(); i += 2) {
            if (annotation.values.get(i).equals(key)) return annotation.values.get(i + 1);
        }
        return null;
    }

    private static ClassNode parse(byte[] bytes) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, 0);
        return node;
    }

    private static JsonObject readJson(String resource) {
        return JsonParser.parseString(new String(read(resource), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static byte[] read(String resource) {
        try (InputStream in = MixinTransformer.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) throw new IllegalStateException("Missing " + resource);
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
