// Stand-in for Blaze3D's PoseStack: the plain renderer applies no transforms, so it holds nothing.
package com.mojang.blaze3d.vertex;

public class PoseStack {
}
