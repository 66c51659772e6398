/*
 * Holds the parsed init response: a dynamic string, a Service block of endpoint strings and an
 * UpdateInfo block, all starting null and exposed through plain getters and setters with no
 * checks.
 */
package com.dorbebex.platform.entity.response;

import com.dorbebex.common.parser.IJsonParse;

public class ResponseInit implements IJsonParse {

	private String dynamic;
	private Service service;
    private UpdateInfo update;

	public String getDynamic() {
		return dynamic;
	}

	public void setDynamic(String dynamic) {
		this.dynamic = dynamic;
	}

	public Service getService() {
		return service;
	}

	public void setService(Service service) {
		this.service = service;
	}

	/**
	 * Six accessors differ from their fields, e.g. getRedeemUrl and setRedeemUrl use the field
	 * redeem and getServerListUrl uses serverlist, so anything that maps by field name sees the
	 * short names.
	 */
	public static class Service implements IJsonParse {
		private String redeem;
		private String auth;
		private String payment;
		private String notice;
		private String serverlist;
		private String monitor;
		private String service;
		private String ats;

		public String getMonitor() {
			return monitor;
		}

		public void setMonitor(String monitor) {
			this.monitor = monitor;
		}

		public String getService() {
			return service;
		}

		public void setService(String service) {
			this.service = service;
		}

		public String getRedeemUrl() {
			return redeem;
		}

		public void setRedeemUrl(String redeem) {
			this.redeem = redeem;
		}

		public String getAuthUrl() {
			return auth;
		}

		public void setAuthUrl(String auth) {
			this.auth = auth;
		}

		public String getPaymentUrl() {
			return payment;
		}

		public void setPaymentUrl(String payment) {
			this.payment = payment;
		}

		public String getNoticeUrl() {
			return notice;
		}

		public void setNoticeUrl(String notice) {
			this.notice = notice;
		}

		public String getServerListUrl() {
			return serverlist;
		}

		public void setServerListUrl(String serverlist) {
			this.serverlist = serverlist;
		}

		public String getAtsUrl() {
			return ats;
		}

		public void setAtsUrl(String ats) {
			this.ats = ats;
		}
	}

    public static class UpdateInfo implements IJsonParse {

        /**
         * The type values are 0, 1 and 2; since type is a primitive int, an UpdateInfo whose type
         * is never set reads as 0, the same as TYPE_FORCE_DYNAMIC.
         */
        public static final int TYPE_FORCE_DYNAMIC = 0;
        public static final int TYPE_FORCE_DOWN = 1;
        public static final int TYPE_FORCE_JUMP = 2;

        private String version;
        private int type;
        private String address;
        private String md5;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }
    }


    /**
     * update's accessors sit here at the end, apart from the other top-level fields they belong
     * with.
     */
    public UpdateInfo getUpdate() {
        return update;
    }

    public void setUpdate(UpdateInfo update) {
        this.update = update;
    }
}
