/*
 * Defines the body-encoder contract and chooses an ordered list of new encoder instances for each
 * protocol type. Protocol-specific encoders, which return null for ids they skip, come first. The
 * common encoder follows, and last comes a 2011 or 2019 encoder whose default case never returns
 * null.
 */
package com.zw.eureka809.protocol.coder.encode;

import com.google.common.collect.Lists;
import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809PlatformParam;

import java.util.List;

public interface BodyEncoder {

    T809EnCodeMsg encode(int downMsgId, T809Message message, T809PlatformParam platformParam);

    /**
     * Unlisted protocols get the 2011 pair. Protocol 1603 also ends with the 2011 encoder, not the
     * 2019 one.
     */
    static List<BodyEncoder> getEncoder(int protocol) {
        switch (protocol) {
            case 27:
            case 100:
            case 1012:
            case 1013:
            case 1091:
            case 2601:
                return Lists.newArrayList(new BodyEncoderCommon(), new BodyEncoder2019());
            case 28:
                return Lists.newArrayList(new BodyEncoder2019Forklift(), new BodyEncoderCommon(), new BodyEncoder2019());
            case 1011:
                return Lists.newArrayList(new BodyEncoder2019ZW(), new BodyEncoderCommon(), new BodyEncoder2019());
            case 1603:
                return Lists.newArrayList(new BodyEncoderOilSupply(), new BodyEncoderCommon(), new BodyEncoder2011());
            case 2302:
                return Lists.newArrayList(new BodyEncoder2019SC(), new BodyEncoderCommon(), new BodyEncoder2019());
            default: // 2011
                return Lists.newArrayList(new BodyEncoderCommon(), new BodyEncoder2011());
        }
    }
}
