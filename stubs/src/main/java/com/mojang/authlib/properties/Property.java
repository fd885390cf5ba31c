// Stand-in for authlib's profile property (e.g. the skin "textures").
package com.mojang.authlib.properties;

public record Property(String name, String value, String signature) {
}
