package com.zalbenor.shuffleboard.server;

/**
实体代理，用于同步数据到客户端
用于生成实体镜像，让服务端执行的操作同步到客户端
*/
public abstract interface Mirrored {}
