/*
 * Plain mutable holders passed between the room API, its callbacks and the JSON model: room and
 * user descriptions, the login config and the create-room parameters.
 */
package com.garviren.tencenttrtcliveroom.model;

public class TRTCLiveRoomDef {
    public static class TRTCLiveRoomInfo {
        public int roomId;
        public String roomName;
        public String coverUrl;
        public String ownerId;
        public String ownerName;
    }

    public static class TRTCLiveUserInfo {
        public String userId;
        public String userName;
        public String avatarUrl;
    }

    public static class TRTCLiveRoomConfig {
        public boolean useCDNFirst;
        public String cdnPlayDomain;

        /**
         * The only holder with a constructor. The other holders start with null strings and roomId
         * 0.
         */
        public TRTCLiveRoomConfig(boolean useCDNFirst, String cdnPlayDomain) {
            this.useCDNFirst = useCDNFirst;
            this.cdnPlayDomain = cdnPlayDomain;
        }
    }

    public static class TRTCCreateRoomParam {
        public String roomName;
        public String coverUrl;
    }
}
