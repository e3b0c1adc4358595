-- Server side of CumbreChapin for PostgreSQL: tables, views, rules and the RPC the app calls.
-- Column names are the models' @SerialName keys. auth.uid() reads the caller's id from the
-- request setting request.jwt.claim.sub, which the API layer sets for each request.

create extension if not exists pgcrypto;

create schema if not exists auth;

create table if not exists auth.users (
    id uuid primary key default gen_random_uuid(),
    email text unique,
    proveedor_sub text unique,
    raw_user_meta_data jsonb not null default '{}',
    created_at timestamptz not null default now(),
    updated_at timestamptz not null default now()
);

create or replace function auth.uid() returns uuid language sql stable as $$
    select nullif(current_setting('request.jwt.claim.sub', true), '')::uuid
$$;

create table if not exists categorias (
    id serial primary key,
    slug text not null unique,
    nombre text not null,
    icono text,
    orden int not null default 0
);

insert into categorias (slug, nombre, icono, orden) values
    ('mochilas', 'Mochilas', 'backpack', 1),
    ('calzado', 'Calzado', 'hiking', 2),
    ('carpas', 'Carpas y refugio', 'camping', 3),
    ('ropa', 'Ropa técnica', 'checkroom', 4),
    ('escalada', 'Escalada', 'landscape', 5),
    ('cocina', 'Cocina de montaña', 'outdoor_grill', 6)
on conflict (slug) do nothing;

create table if not exists perfiles (
    id uuid primary key references auth.users(id) on delete cascade,
    nombre_visible text not null,
    telefono text,
    tipo text not null default 'vendedor_casual' check (tipo in ('vendedor_casual', 'microempresa')),
    nombre_negocio text,
    municipio text,
    bio text,
    avatar_url text,
    reputacion_puntos int not null default 0,
    created_at timestamptz not null default now()
);

create table if not exists productos (
    id uuid primary key default gen_random_uuid(),
    vendedor_id uuid not null references perfiles(id),
    categoria_id int not null references categorias(id),
    titulo text not null,
    descripcion text,
    marca text,
    modelo text,
    peso_gramos int,
    talla text,
    material text,
    estado text not null check (estado in ('nuevo', 'como_nuevo', 'usado_buen_estado', 'usado_con_uso')),
    precio_quetzales numeric(12, 2) not null check (precio_quetzales >= 0),
    precio_negociable boolean not null default false,
    stock int not null default 1,
    estado_publicacion text not null default 'activo'
        check (estado_publicacion in ('borrador', 'activo', 'pausado', 'vendido', 'eliminado')),
    vendido_at timestamptz,
    oculto_por_reportes boolean not null default false,
    comprador_id uuid references perfiles(id),
    tiene_calificacion_pendiente_comprador boolean not null default false,
    created_at timestamptz not null default now(),
    updated_at timestamptz not null default now()
);

create table if not exists imagenes_producto (
    id uuid primary key default gen_random_uuid(),
    producto_id uuid not null references productos(id) on delete cascade,
    storage_path text not null,
    orden int not null default 0,
    created_at timestamptz not null default now()
);

create table if not exists favoritos (
    id uuid primary key default gen_random_uuid(),
    usuario_id uuid not null references perfiles(id) on delete cascade,
    producto_id uuid not null references productos(id) on delete cascade,
    created_at timestamptz not null default now(),
    constraint uniq_favorito unique (usuario_id, producto_id)
);

create table if not exists reportes (
    id uuid primary key default gen_random_uuid(),
    producto_id uuid not null references productos(id) on delete cascade,
    reportado_por uuid not null references perfiles(id),
    motivo text not null
        check (motivo in ('estafa', 'contenido_prohibido', 'producto_inseguro', 'vendedor_no_responde', 'otro')),
    descripcion text,
    estado text not null default 'pendiente' check (estado in ('pendiente', 'revisado', 'accion_tomada', 'descartado')),
    created_at timestamptz not null default now(),
    resolved_at timestamptz,
    resolved_by uuid,
    notas_admin text,
    constraint uniq_reporte unique (producto_id, reportado_por)
);

create table if not exists calificaciones (
    id uuid primary key default gen_random_uuid(),
    producto_id uuid not null references productos(id) on delete cascade,
    de_usuario_id uuid not null references perfiles(id),
    a_usuario_id uuid not null references perfiles(id),
    rol_calificador text not null check (rol_calificador in ('vendedor', 'comprador')),
    puntaje int not null check (puntaje between 1 and 5),
    comentario text,
    created_at timestamptz not null default now(),
    constraint uniq_calificacion unique (producto_id, de_usuario_id, a_usuario_id)
);

create or replace view perfiles_publicos as
    select id, nombre_visible, telefono, tipo, nombre_negocio, municipio, bio, avatar_url,
           reputacion_puntos, created_at
    from perfiles;

create or replace view vista_calificaciones_recibidas as
    select a_usuario_id, rol_calificador, puntaje, comentario, created_at
    from calificaciones;

-- A perfiles row for each new user, named from the sign-in token.
create or replace function auth.crear_perfil() returns trigger language plpgsql as $$
begin
    insert into public.perfiles (id, nombre_visible)
    values (new.id, coalesce(new.raw_user_meta_data ->> 'name', split_part(new.email, '@', 1), 'Usuario'));
    return new;
end $$;
drop trigger if exists al_crear_usuario on auth.users;
create trigger al_crear_usuario after insert on auth.users for each row execute function auth.crear_perfil();

create or replace function tocar_updated_at() returns trigger language plpgsql as $$
begin
    new.updated_at := now();
    return new;
end $$;
drop trigger if exists productos_updated_at on productos;
create trigger productos_updated_at before update on productos for each row execute function tocar_updated_at();

create or replace function validar_reporte() returns trigger language plpgsql as $$
begin
    if exists (select 1 from productos where id = new.producto_id and vendedor_id = new.reportado_por) then
        raise exception 'no puedes reportar tu propio producto';
    end if;
    return new;
end $$;
drop trigger if exists reportes_validar on reportes;
create trigger reportes_validar before insert on reportes for each row execute function validar_reporte();

create or replace function validar_calificacion() returns trigger language plpgsql as $$
begin
    if new.de_usuario_id = new.a_usuario_id then
        raise exception 'no puedes calificarte a ti mismo';
    end if;
    return new;
end $$;
drop trigger if exists calificaciones_validar on calificaciones;
create trigger calificaciones_validar before insert on calificaciones for each row execute function validar_calificacion();

-- The buyer's rating settles the product's pending rating.
create or replace function cerrar_pendiente_comprador() returns trigger language plpgsql as $$
begin
    if new.rol_calificador = 'comprador' then
        update productos set tiene_calificacion_pendiente_comprador = false
        where id = new.producto_id and comprador_id = new.de_usuario_id;
    end if;
    return new;
end $$;
drop trigger if exists calificaciones_cerrar_pendiente on calificaciones;
create trigger calificaciones_cerrar_pendiente after insert on calificaciones
    for each row execute function cerrar_pendiente_comprador();

-- Only the buyer marked on the product may reject being marked.
create or replace function rechazar_marcacion_como_comprador(producto uuid) returns void language plpgsql as $$
begin
    update productos set comprador_id = null, tiene_calificacion_pendiente_comprador = false
    where id = producto and comprador_id = auth.uid();
    if not found then
        raise exception 'solo el comprador marcado puede rechazar la marcación';
    end if;
end $$;
