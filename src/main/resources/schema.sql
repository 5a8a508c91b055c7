-- 809平台配置, one row per platform (column names map to T809PlatformParam by underscore-to-camel-case)
CREATE TABLE IF NOT EXISTS t809_platform (
    id              VARCHAR(64)  NOT NULL PRIMARY KEY,
    platform_name   VARCHAR(128),
    platform_id     VARCHAR(11),
    center_id       INT          NOT NULL,
    ip              VARCHAR(64)  NOT NULL,
    port            INT          NOT NULL,
    ip_branch       VARCHAR(512),
    user_name       VARCHAR(32),
    password        VARCHAR(32),
    protocol_type   INT          NOT NULL,
    version_flag    VARCHAR(16)  NOT NULL DEFAULT '1.0.0',
    m               BIGINT,
    ia              BIGINT,
    ic              BIGINT,
    server_status   INT          NOT NULL DEFAULT 0,
    main_status     INT          NOT NULL DEFAULT 0,
    branch_status   INT          NOT NULL DEFAULT 0,
    main_client     INT          NOT NULL DEFAULT 0,
    stop_main       BOOLEAN      NOT NULL DEFAULT FALSE,
    authorize_code1 VARCHAR(64),
    authorize_code2 VARCHAR(64)
) DEFAULT CHARSET = utf8mb4;
