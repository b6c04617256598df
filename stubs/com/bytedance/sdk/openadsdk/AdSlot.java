/*
 * Holds only a code id and size; the real builder has many more settings.
 */
package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Toutiao (bytedance openadsdk) SDK, which cannot be had here: what an ad
 * request asks for.
 */
public class AdSlot {

    final String codeId;
    final int width;
    final int height;

    AdSlot(Builder builder) {
        codeId = builder.codeId;
        width = builder.width;
        height = builder.height;
    }

    public static class Builder {
        private String codeId;
        private int width;
        private int height;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
