// Stand-in for Minecraft 1.21.1 (net.minecraft.client.renderer.MultiBufferSource): hands out vertex sinks per render type; nothing is drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            // Vertices are dropped, not drawn.
            return new VertexConsumer() {
                @Override
                public VertexConsumer addVertex(float x, float y, float z) {
                    return this;
                }

                @Override
                public VertexConsumer setColor(int color) {
                    return this;
                }

                @Override
                public VertexConsumer setLight(int light) {
                    return this;
                }
            };
        }

        /**
         * Does nothing here; the real buffer source draws its pending batches.
         */
        public void endBatch() {
        }
    }
}
